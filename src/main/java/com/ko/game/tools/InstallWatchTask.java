/*
 * Repeating check, run by ApkDownloadThread's install timer, for whether a downloaded package is
 * now installed. The first run that finds it sends the installed stat and cancels its own timer.
 * It then starts ActivationPoller on a new timer, first after 3 s and then every 10 s. The same
 * object supplies the recent-tasks lookup and the context, ids and base parameters that
 * ActivationPoller and ActivationReporter read.
 */
package com.ko.game.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public final class InstallWatchTask extends TimerTask {

	Context context;
	String appName, adId, trackId, baseParams, packageName;
	/**
	 * The timer that runs this task; cancelling it is what stops the repeated install check.
	 */
	Timer timer;

	public InstallWatchTask(Context context, String appName, String adId,
			String trackId, Timer timer, String packageName) {
		this.context = context;
		this.appName = appName;
		this.adId = adId;
		this.trackId = trackId;
		this.timer = timer;
		this.baseParams = Bota.getBaseParams();
		this.packageName = packageName;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which leaves packageInfo
	 * null and yields false.
	 */
	private boolean isPackageInstalled(String pkgName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = this.context.getPackageManager()
					.getPackageInfo(pkgName, 0);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		return packageInfo != null;
	}

	/**
	 * 应用是否出现在最近任务中（已经打开过）
	 * 
	 * @param packageName
	 *            包名
	 * @return 最近任务中有该包名时返回true
	 */
	protected final boolean isAppInRecentTasks(String packageName) {
		ActivityManager mActivityManager = (ActivityManager) this.context
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager packageManager = this.context.getPackageManager();
		try {
			// Checks up to 64 recent tasks, resolves each base intent to its package and compares
			// names ignoring case. This needs GET_TASKS, and newer Android releases limit the list
			// to the caller's own tasks.
			List<ActivityManager.RecentTaskInfo> mRecentTaskInfos = mActivityManager
					.getRecentTasks(64, 0);
			for (ActivityManager.RecentTaskInfo mRecentTaskInfo : mRecentTaskInfos) {
				ResolveInfo mResolveInfo = packageManager.resolveActivity(
						mRecentTaskInfo.baseIntent, 0);
				if (mResolveInfo != null) {
					String pckName = mResolveInfo.activityInfo.packageName;
					if (pckName.equalsIgnoreCase(packageName)) {
						return true;
					}
				}
			}
		} catch (SecurityException mSecurityException) {
			Log.e("miapi", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
			Log.e("miapi", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
			Log.e("miapi", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
			Log.e("miapi", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
			Toast.makeText(
					this.context.getApplicationContext(),
					"权限缺失，请在AndroidManifest.xml中添加", Toast.LENGTH_LONG)
					.show();
		}
		return false;
	}

	@Override
	public final void run() {
		if (isPackageInstalled(this.packageName)) {
			try {
				// The response is parsed only far enough to read state, whose value is unused; a
				// null response is only logged.
				String s = HttpHelper
						.get("http://intercut.adservice.example/api/sdk/intercut/stat/installed?",
								(new StringBuilder(String.valueOf(this.baseParams))).append(
										"&ad_id=").append(this.adId)
										.append("&track_id=").append(this.trackId)
										.append("&from=intercut").toString());

				if (s != null) {
					JSONObject jobj = new JSONObject(s);
					jobj.getString("state");
				} else {
					Log.i("miapi","pinst 1003");
				}
			} catch (Exception e) {
				
			}
			// Cancelled whether the stat succeeded or not, so installed is sent at most once per
			// watch.
			timer.cancel();
			final Timer interval = new Timer();
			// The poller is given its own timer so that it can cancel it.
			interval.schedule(new ActivationPoller(this,interval), 3000L, 10000L);
		}
	}
}
