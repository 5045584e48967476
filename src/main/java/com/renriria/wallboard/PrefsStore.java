/*
 * Gives the wallboard package the shared PrefsStore under its own package name.
 */
package com.renriria.wallboard;

import android.content.Context;

final class PrefsStore extends com.ko.game.tools.PrefsStore {

	PrefsStore(Context context, String name) {
		super(context, name);
	}
}
