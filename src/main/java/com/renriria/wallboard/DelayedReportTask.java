/*
 * Timer task that hands a reward's points to the app's notifier on the timer thread.
 */
package com.renriria.wallboard;

import com.ko.game.tools.MiApiNotifier;

import java.util.TimerTask;

/**
 * 激活奖励：延时通知应用获得的积分
 */
final class DelayedReportTask extends TimerTask {
	final RewardScheduler owner;
	private final int point;

	DelayedReportTask(RewardScheduler owner, int balancePoint, int point) {
		this.owner = owner;
		this.point = point;
	}

	@Override
	public final void run() {
		MiApiNotifier notifier = this.owner.owner.owner.miapiNotifier;
		// With no notifier registered, the points are not reported.
		if (notifier != null) {
			notifier.getUpdatePoints(this.point);
		}
	}
}
