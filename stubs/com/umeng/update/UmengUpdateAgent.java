package com.umeng.update;

import android.content.Context;
import android.util.Log;

/** Plain stand-in for Umeng's self-update (not rebuilt): the check is only logged, and no update is ever offered. */
public final class UmengUpdateAgent {
	private UmengUpdateAgent() {
	}

	/**
	 * Umeng's agent asks its update service and, when a newer build is listed, shows a dialog
	 * offering it; here the call returns after one log line.
	 */
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update check: no update");
	}
}
