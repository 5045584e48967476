/*
 * Shorthand reader over PrefsStore: get returns the stored string, or null when the key is unset.
 */
package com.ko.game.tools;

import android.content.Context;

final class PrefsHelper extends PrefsStore {

	PrefsHelper(Context context, String name) {
		super(context, name);
	}

	String get(String key) {
		return getString(key);
	}
}
