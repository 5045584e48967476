/*
 * Each store is one private SharedPreferences file, opened by name.
 */
package com.ko.game.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写；没有保存过的时间返回1111111111L
 */
public class PrefsStore {
	private final SharedPreferences prefs;

	public PrefsStore(Context context, String name) {
		this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getInt(String key) {
		// An unset int reads as 0, which AppUtils relies on to mean "never stored".
		return prefs.getInt(key, 0);
	}

	public long getLong(String key) {
		return prefs.getLong(key, 1111111111L);
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void put(String key, int value) {
		// commit writes synchronously and its boolean result is ignored, so each put blocks the
		// caller briefly.
		prefs.edit().putInt(key, value).commit();
	}

	public void put(String key, Long value) {
		// The Long is unboxed, so a null value throws NullPointerException.
		prefs.edit().putLong(key, value.longValue()).commit();
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
