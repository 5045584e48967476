/*
 * Entry point the wallboard web page calls through a JavaScript interface with a JSON description
 * of one ad. If the package is already installed, it launches it, tells the page, and may report
 * an activation throttled by timestamps in "miapiactan". If the APK is unknown, it starts a
 * DownloadThread. If a download still seems to be running, it restarts it after 50 s or tells the
 * user to wait. Otherwise it opens the installer for the saved APK, then reports the install at
 * once or schedules an InstallChecker to poll for it.
 */
package com.renriria.wallboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ko.game.tools.HttpHelper;
import com.ko.game.tools.MiApiActivity;
import com.ko.game.tools.MiApiConnect;

import java.io.File;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdActionHandler
{
  /**
   * Lazily created on the first getInstance call; handleAdAction is static, so it does not need
   * the instance.
   */
  private static AdActionHandler instance = null;

  private AdActionHandler()
  {
  }

  /**
   * synchronized so that concurrent first calls still create only one instance.
   */
  public static synchronized AdActionHandler getInstance()
  {
    if (instance == null) {
      instance = new AdActionHandler();
    }
    return instance;
  }

  @JavascriptInterface
  public static void handleAdAction(String json) {
    try {
      JSONObject action = new JSONObject(json);

      String adId = action.getString("ad_id");
      String appName = action.getString("app_name");
      String packageName = action.getString("package_name");
      String downloadUrl = action.getString("download_url");
      String tipText = action.getString("tips_text");
      // getString throws JSONException if any of these six keys is missing, so the whole action
      // falls to the catch at the end and nothing happens.
      String trackId = action.getString("track_id");

      if (AppUtils.isInstalled(packageName, adId)) {
        TipRunnable tipRunnable = new TipRunnable(tipText);
        MiApiActivity.updatestate.post(tipRunnable);
		Message message = new Message();
        message.what = 0;
        message.obj = ("javascript:updateState(" + adId + ", 1)");
        MiApiActivity.updatestate.sendMessage(message);
        Intent localIntent = MiApiConnect.ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MiApiConnect.ctx.startActivity(localIntent);
        PrefsStore actPrefs = new PrefsStore(MiApiConnect.ctx, "miapiactan");
		long activeTime = actPrefs.getLong(adId + "acttime");
		long now = System.currentTimeMillis();
        // An activation is considered only when at least 20 s have passed since the last "acttime"
        // stamp; a second tap 15 s after the first does nothing more than launch the app.
        if (now - activeTime >= 20000L) {
          PrefsStore actTimePrefs = new PrefsStore(MiApiConnect.ctx, "miapiactan");
          actTimePrefs.put(adId + "acttime", Long.valueOf(System.currentTimeMillis()));
          // When MiApiConnect.dcflg is set, a further gap of more than 30 s since the last
          // successful announce ("acttimeann", written by ActiveReporter) is also required.
          if (MiApiConnect.dcflg) {
			long lastAnnounce = new PrefsStore(MiApiConnect.ctx, "miapiactan").getLong(adId + "acttimeann");
            long current = System.currentTimeMillis();
            if (current - lastAnnounce <= 30000L) {
              return;
            }
            AppUtils.reportActive(adId, trackId, packageName);

            return;
          }
          AppUtils.reportActive(adId, trackId, packageName);
          return;
        }
        return;
      }if (!AppUtils.isApkKnown(appName))
      {
        // When AppUtils.isApkKnown returns false for this app name, a fresh download starts and
        // the tap ends there.
        DownloadThread downloadThread = new DownloadThread( downloadUrl,  Integer.valueOf(adId), appName, packageName,trackId);
        downloadThread.start();
        return;
      }
      PrefsStore statsPrefs = new PrefsStore(MiApiConnect.ctx, "miapiAppStats");
      long finishTime = statsPrefs.getLong(appName + "dFinishTime");
      long startTime = statsPrefs.getLong(appName + "dStart");
      // no finish time stored yet: a download of this app may still be running
      if (finishTime == 1111111111L)
      {
        // A start more than 50 s old is treated as stale and the download is restarted. For
        // example, a start 60000 ms ago restarts the download, while one 20000 ms ago sends the
        // "already downloading" text to the page handler instead.
        if (System.currentTimeMillis() - startTime > 50000L)
        {
          DownloadThread downloadThread = new DownloadThread(downloadUrl,Integer.valueOf(adId),appName, packageName, trackId);
          downloadThread.start();
          return;
        }
        Message message = new Message();
        message.what = 0;
        message.obj = "下载中,不需要重复点击";
        MiApiActivity.updatestate.sendMessage(message);
        return;
      }
      Timer localTimer = new Timer();
      Intent installIntent = new Intent(Intent.ACTION_VIEW);
      installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The installer looks under MiApiActivity.fspath, so the file is found only when that path
      // names the directory DownloadThread saved the APK to.
      File localFile = new File(MiApiActivity.fspath+appName + ".apk");
      installIntent.setDataAndType(Uri.fromFile(localFile), "application/vnd.android.package-archive");
      MiApiConnect.ctx.startActivity(installIntent);
      // If the package is already present, the install is reported here and the timer is cancelled
      // without ever being scheduled; otherwise InstallChecker polls for it.
      if (AppUtils.isInstalled(packageName, adId)) {
        Message message = new Message();
        message.what = 0;
        message.obj = ("javascript:updateState(" + adId + ", 1)");
        MiApiActivity.updatestate.sendMessage(message);
        PrefsStore installPrefs = new PrefsStore(MiApiConnect.ctx, "miapiinsan");
        // A null "<adId>anins" means no install report has succeeded yet; "1" is stored only after
        // a success reply, so later taps skip the request.
        String installReported = installPrefs.getString(adId + "anins");
        if (installReported == null) {
          try
          {
            String urlParams = MiApiActivity.mURLParams;
            String response = HttpHelper.request( "http://ads.example/api/sdk/wallboard/stat/installed?", urlParams + "&ad_id=" + adId + "&&track_id=" + trackId + "&");

            if (response != null) {
              JSONObject result = new JSONObject(response);
              String state = result.getString("state");
              // A missing "data", "return_point" or "point" throws here and is caught below, which
              // only logs.
              JSONObject data = new JSONObject(result.getString("data"));
              String returnPoint = data.getString("return_point");
              int point = data.getInt("point");
              if (state.equalsIgnoreCase("success")) {
                PrefsStore installedPrefs = new PrefsStore(MiApiConnect.ctx, "miapiinsan");
                installedPrefs.put(adId + "anins", "1");
                PrefsStore installedPrefs2 = new PrefsStore(MiApiConnect.ctx, "miapiinsan");
                installedPrefs2.put(adId + "anins", "1");
                if (returnPoint.equalsIgnoreCase("true")) {
                  if (MiApiActivity.miapiNotifier != null)
                    MiApiActivity.miapiNotifier.getUpdatePoints(point);
                }
                else {
                  Log.i("安装积分奖励", "无需奖励 ");
                }
              }
              else if (state.equalsIgnoreCase("error"))
              {
              }
            }
          }
          catch (Exception localException1) {
            Log.i("miapi", "通知安装时出现错误");
          }
        }
        else if (installReported.equalsIgnoreCase("1"))
        {
        }

        localTimer.cancel();
        return;
      }
      InstallChecker installChecker = new InstallChecker(MiApiConnect.ctx, packageName, adId, localTimer,trackId, MiApiActivity.mURLParams);
      // The first check runs after 5 s and then every 20 s until InstallChecker cancels
      // localTimer.
      localTimer.schedule(installChecker, 5000L, 20000L);
      return;
    } catch (JSONException localJSONException) {
      localJSONException.printStackTrace();
    }
  }
}
