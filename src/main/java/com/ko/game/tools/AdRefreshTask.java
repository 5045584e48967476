/*
 * One-shot timer task that reloads the owner's ads with its current listener, then cancels and
 * clears the owner's refresh timer so it does not fire again.
 */
package com.ko.game.tools;

import java.util.TimerTask;

final class AdRefreshTask extends TimerTask {
	final QD owner;

	AdRefreshTask(QD owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.reloadAds(owner.listener);
		if (this.owner.refreshTimer != null) {
			this.owner.refreshTimer.cancel();
			this.owner.refreshTimer = null;
		}
	}
}
