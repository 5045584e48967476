package com.renriria.wallboard;

import java.util.TimerTask;

/**
 * Progress ticker for a download.
 */
final class ProgressUpdateTask extends TimerTask {
	final DownloadThread owner;

	ProgressUpdateTask(DownloadThread owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Message 0 is sent on every tick, including the last one.
		this.owner.handler.sendEmptyMessage(0);
		// At 100 the timer is cancelled and message 1 follows message 0, so 1 is sent only once.
		if (this.owner.progress == 100) {
			this.owner.progressTimer.cancel();
			this.owner.handler.sendEmptyMessage(1);
		}
	}
}
