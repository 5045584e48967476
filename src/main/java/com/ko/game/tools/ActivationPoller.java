/*
 * Timer task that waits for the watched package to show up in recent tasks, then may send one
 * activation report and stops its own timer. The report is throttled by the last success time that
 * ActivationReporter stores. It is gated by the install flag that ApkDownloadThread sets. The
 * request runs on a new thread so the timer thread does not wait on the network.
 */
package com.ko.game.tools;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时上报激活数据
 *
 */
final class ActivationPoller extends TimerTask {
	final InstallWatchTask owner;
	private final Timer timer;
	
	ActivationPoller(final InstallWatchTask owner, final Timer timer) {
		this.owner = owner;
		this.timer = timer;
	}

	@Override
	public final void run() {
		// Until the app appears in recent tasks this run does nothing, and the timer fires again
		// next period.
		boolean inRecentTasks = this.owner.isAppInRecentTasks(this.owner.packageName);
		if (inRecentTasks) {
			long lastReported = new PrefsStore(this.owner.context, "miapibanneractan").getLong("acts"+this.owner.packageName+"acttime");
			int in = new PrefsStore(this.owner.context, "miapiads").getInt("in"+this.owner.packageName);
			long elapsed = System.currentTimeMillis() - lastReported;
			// The flag must be 1 and at least 10000 ms must have passed since the last success,
			// e.g. a success at t=0 and a check at t=9000 skips the report.
			if (in == 1 && elapsed >= 10000L) {
				new PrefsStore(this.owner.context,
						"miapiactan").put(this.owner.adId+"acttime",
						Long.valueOf(System.currentTimeMillis()));
				new Thread(new ActivationReporter(this.owner, Integer.valueOf(this.owner.adId), this.owner.trackId, this.owner.packageName)).start();
			}
			// The timer is cancelled whether or not a report was sent, so the check ends after the
			// first time the app is seen.
			this.timer.cancel();
		}
	}
}
