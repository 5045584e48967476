/*
 * Sends one activation stat request built from the owner's base parameters, ad id and track id. On
 * any non-null response it records the current time under the per-package key that
 * ActivationPoller reads for its 10 second throttle.
 */
package com.ko.game.tools;

/**
 * 激活事件上报
 *
 */
final class ActivationReporter implements Runnable {
	final InstallWatchTask owner;
	private final int adId;
	private final String trackId;
	private final String packageName;

	ActivationReporter(final InstallWatchTask owner, final int adId, final String trackId, final String packageName) {
		this.owner = owner;
		this.adId = adId;
		this.trackId = trackId;
		this.packageName = packageName;
	}
	
	@Override
	public final void run() {
		String statRes = HttpHelper.get("http://intercut.adservice.example/api/sdk/intercut/stat/actived?",(new StringBuilder(String.valueOf(this.owner.baseParams))).append("&ad_id=").append(this.adId).append("&track_id=").append(this.trackId).append("&from=intercut&").toString());
		// A null response counts as failure, and the timestamp is left as it was.
		if (statRes == null) {
			return;
		}
		new PrefsStore(this.owner.context, "miapibanneractan").put("acts"+this.packageName+"acttime", Long.valueOf(System.currentTimeMillis()));
	}
}
