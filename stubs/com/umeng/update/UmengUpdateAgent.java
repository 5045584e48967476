package com.umeng.update;

import android.content.Context;

/** Plain stand-in for Umeng's self-update (not rebuilt): no update is ever offered. */
public final class UmengUpdateAgent {
	private UmengUpdateAgent() {
	}

	public static void update(Context context) {
	}
}
