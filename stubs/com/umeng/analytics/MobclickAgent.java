/*
 * Umeng's own agent sends these events and error reports to its analytics service.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Plain stand-in for Umeng analytics (not rebuilt): events and errors are only logged. */
public final class MobclickAgent {
	static final String TAG = "MobclickAgent";

	private MobclickAgent() {
	}

	public static void onEvent(Context context, String event) {
		Log.i(TAG, event);
	}

	public static void onEvent(Context context, String event, Map<String, String> data) {
		Log.i(TAG, event + " " + data);
	}

	public static void reportError(Context context, Throwable error) {
		Log.e(TAG, "reportError", error);
	}
}
