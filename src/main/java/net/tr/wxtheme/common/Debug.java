package net.tr.wxtheme.common;

import android.util.Log;

/**
 * Thin wrappers over Log: d keeps the caller's tag, while both reportError forms log under
 * "wxtheme".
 */
public class Debug {
	static final String TAG = "wxtheme";

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void reportError(String msg) {
		Log.e(TAG, msg == null ? "null" : msg);
	}

	public static void reportError(Throwable e) {
		// String.valueOf turns a missing message into "null", and the stack trace is logged with
		// it.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
