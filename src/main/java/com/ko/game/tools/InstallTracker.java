/*
 * Checks whether a package is installed and reports an install to the ad server.
 */
package com.ko.game.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 安装检查与安装事件上报
 */
final class InstallTracker {

	static boolean isInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an unknown package, which is the
			// "not installed" answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static void reportInstalled(String adId, String trackId) {
		// The base params are rebuilt on every call. The GET blocks and its result is ignored.
		HttpHelper.get("http://intercut.adservice.example/api/sdk/intercut/stat/installed?", (new StringBuilder(String.valueOf(Bota.getBaseParams()))).append("&ad_id=").append(adId).append("&track_id=").append(trackId).append("&from=intercut").toString());
	}
}
