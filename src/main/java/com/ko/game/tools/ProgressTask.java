/*
 * Once-per-second timer task that posts progress message 0 to the download's ProgressHandler, with
 * a suffix that alternates between two and three dots. When progress reaches 100 it stops the
 * timer and posts message 1 for the completed notice.
 */
package com.ko.game.tools;

import android.os.Message;

import java.util.TimerTask;

final class ProgressTask extends TimerTask {
	final ApkDownloadThread owner;

	ProgressTask(final ApkDownloadThread downloadThread) {
		owner = downloadThread;
	}

	@Override
	public final void run() {
		final Message message = new Message();
		message.what = 0;
		if (owner.dotToggle) {
			owner.dotToggle = false;
			message.obj =  (new StringBuilder("")).append(owner.progress).append("..").toString();
		} else {
			owner.dotToggle = true;
			message.obj =  (new StringBuilder("")).append(owner.progress).append("...").toString();
		}
		owner.progressHandler.sendMessage(message);
		// Message 0 for this tick is sent before the check, so a finished download gets one last
		// progress update before the completed notice.
		if (owner.progress == 100) {
			owner.progressTimer.cancel();
			owner.progressHandler.sendEmptyMessage(1);
		}
	}
}
