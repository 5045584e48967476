/*
 * Offer-wall helpers on the shared MiApiConnect.ctx, which must be set first
 * (MiApiActivity.onCreate does this).
 */
package com.renriria.wallboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ko.game.tools.MiApiActivity;
import com.ko.game.tools.MiApiConnect;

/**
 * 积分墙工具：安装状态、下载状态、apk目录、激活上报
 */
public final class AppUtils {

	/**
	 * adId plays no part in the answer; only the package lookup counts.
	 */
	static boolean isInstalled(String packageName, String adId) {
		try {
			MiApiConnect.ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static void reportActive(String adId, String trackId, String packageName) {
		// The count is stored under adId + "actcount" in the "miapiactan" prefs and reads 0 when
		// never saved.
		int activeCount = new PrefsStore(MiApiConnect.ctx, "miapiactan").getInt(adId + "actcount");
		new InstallChecker(MiApiConnect.ctx, packageName, adId, null, trackId, MiApiActivity.mURLParams)
				.reportActivation(Integer.valueOf(adId), activeCount, trackId);
	}

	/** 开始过下载（1下载中，2已下载） */
	static boolean isApkKnown(String appName) {
		// Any stored non-zero state counts, while an unset key reads 0.
		return new PrefsStore(MiApiConnect.ctx, "miapiAppStats").getInt(appName) != 0;
	}

	public static String getApkDirectory(Context context) {
		// With external storage mounted, its root is used; otherwise the app's private files dir.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return context.getFilesDir().getPath();
	}
}
