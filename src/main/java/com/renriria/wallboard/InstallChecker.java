/*
 * Polls on the given Timer whether an advertised package is installed, and once it is, starts
 * activation tracking and reports the install. Each tick that finds the package schedules an
 * ActivityCheckTask, first after 3 s and then every 10 s, and marks the ad as installed on the web
 * page. If "<adId>anins" is not yet stored, it sends the install report and stores "1" on success.
 * The outer timer is cancelled after the report attempt, or when the flag is already "1". The
 * fields are package-private because ActivityCheckTask, ActiveReporter and RewardScheduler read
 * them through their owner reference.
 */
package com.renriria.wallboard;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.ko.game.tools.HttpHelper;
import com.ko.game.tools.MiApiActivity;
import com.ko.game.tools.MiApiNotifier;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public final class InstallChecker extends TimerTask
{
  String packageName;
  String adId;
  int count;
  private Timer timer;
  private boolean flag;
  Context context;
  MiApiNotifier miapiNotifier;
  String urlParams;
  static WebView webView=null;
  String trackId;

  public InstallChecker(Context context, String packageName, String adId, Timer timer, String trackId, String urlParams)
  {
    this.packageName = packageName;
    this.adId = adId;
    this.count = 0;
    this.flag = false;
    this.timer = timer;
    this.context = context;
    this.trackId = trackId;
    // Read once at construction, so a notifier set on MiApiActivity later is not seen by this
    // checker.
    this.miapiNotifier = MiApiActivity.miapiNotifier;
    this.urlParams = urlParams;
  }

  private boolean isPackageInstalled(String packageName)
  {
    PackageInfo localPackageInfo = null;
    try {
      // getPackageInfo throws NameNotFoundException for an absent package; the empty catch leaves
      // the info null, so the result is false.
      localPackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
    }
    catch (android.content.pm.PackageManager.NameNotFoundException localNameNotFoundException) {
    }
    return localPackageInfo != null;
  }

  protected final void reportActivation(final int adId, final int activeCount, String trackId) {
    // Every call starts a new thread with no deduplication here; callers space reports out using
    // the "acttime" and "acttimeann" stamps.
    new Thread(new ActiveReporter(this, adId, activeCount, trackId)).start();
  }

  @SuppressWarnings("deprecation")
  protected final boolean isAppInRecentTasks(String packageName)
  {
    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    PackageManager packageManager = this.context.getPackageManager();
    try
    {
      // Looks at up to 64 recent tasks and resolves each base intent to its activity to learn the
      // owning package, compared case-insensitively below.
      List<ActivityManager.RecentTaskInfo> localList = activityManager.getRecentTasks(64, 0);

      for (ActivityManager.RecentTaskInfo taskInfo : localList)
      {
        Intent baseIntent = taskInfo.baseIntent;

        ResolveInfo localResolveInfo = packageManager.resolveActivity(baseIntent, 0);

        if (localResolveInfo != null)
        {
          String pkg = localResolveInfo.activityInfo.packageName;

          if (pkg.equalsIgnoreCase(packageName))
            return true;
        }
      }
    }
    catch (SecurityException localSecurityException)
    {
      // Without the GET_TASKS permission, getRecentTasks throws SecurityException; the method
      // logs, shows a toast and returns false, so ActivityCheckTask never sees the app.
      Log.e("miapi", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
      Log.e("miapi", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
      Log.e("miapi", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
      Toast.makeText(this.context, "权限缺失，请在AndroidManifest.xml中添加", Toast.LENGTH_LONG).show();
    }

    return false;
  }

  @Override
  public final void run()
  {
    if (flag) return;
    boolean packageInstalled = isPackageInstalled(packageName);
    if (packageInstalled)
    {
      // Uses its own Timer, separate from this.timer, so activation checks keep running after this
      // checker is cancelled, until ActivityCheckTask cancels itself.
      Timer timer = new Timer();
	  ActivityCheckTask activityCheckTask = new ActivityCheckTask(this, timer);
      timer.schedule(activityCheckTask, 3000L, 10000L);
      Message message = new Message();
      message.what = 0;
      message.obj = ("javascript:updateState(" +adId + ", 1)");
      MiApiActivity.updatestate.sendMessage(message);
      PrefsStore installPrefs = new PrefsStore(this.context, "miapiinsan");
	  String anins = adId + "anins";
      String installReported = installPrefs.getString(anins);
      if (installReported == null)
      {
        try
        {
          String response= HttpHelper.request("http://ads.example/api/sdk/wallboard/stat/installed?", urlParams + "&ad_id=" + adId + "&&track_id=" + trackId + "&");

          if (response == null)
          {
            Log.i("安装通知", "通知失败或者无返回");
          }
          else
          {
            JSONObject jsonObject = new JSONObject(response);
			String state = jsonObject.getString("state");
            JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
            jsonObject2.getString("return_point");
            jsonObject2.getInt("point");
            if (state.equalsIgnoreCase("success"))
            {
              PrefsStore installedPrefs = new PrefsStore(this.context, "miapiinsan");
              installedPrefs.put(adId + "anins", "1");
            }
            else if (state.equalsIgnoreCase("error"))
            {
              Log.i("发送安装通知", "安装通知 失败 ");
            }
          }
        }
        catch (Exception localException2)
        {
        }

        // The empty catch means a failed request or a bad reply still reaches this cancel, so the
        // install report is attempted only once per checker.
        if (this.timer != null)
        {
          this.timer.cancel();
        }
      }
      else if ((installReported.equalsIgnoreCase("1")) && (this.timer != null))
      {
        this.timer.cancel();
      }
    }
  }
}
