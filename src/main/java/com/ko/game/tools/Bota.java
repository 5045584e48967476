/*
 * Builds the query-string prefix that every ad and points request starts with, from
 * MiApiConnect.ctx and the device build.
 */
package com.ko.game.tools;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 请求公共参数
 */
public final class Bota {
	public static boolean testMode = false;

	public static String getBaseParams() {
		Context context = MiApiConnect.ctx;
		// With ctx still null, app and udid are left empty instead of throwing. Only the model is
		// URI-encoded; the package name and ANDROID_ID go in as they are.
		return "app=" + (context == null ? "" : context.getPackageName())
				+ "&udid=" + (context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
				+ "&os_version=" + Build.VERSION.SDK_INT + "&model=" + Uri.encode(Build.MODEL);
	}
}
