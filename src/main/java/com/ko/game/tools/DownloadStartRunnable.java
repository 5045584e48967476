/*
 * Tells the user that an app download has begun, using the download thread's context; it must be
 * posted to the main thread.
 */
package com.ko.game.tools;

import android.widget.Toast;

final class DownloadStartRunnable implements Runnable {
	final ApkDownloadThread owner;

	DownloadStartRunnable(final ApkDownloadThread owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Toast.makeText(this.owner.context, "应用已经开始下载", Toast.LENGTH_LONG).show();
	}
}
