/*
 * Sends one banner-click report to the ad server as a blocking GET and drops the answer, so it
 * must run off the main thread. The query is the owning QD's baseParams plus ad_id, track_id and
 * from=banner.
 */
package com.ko.game.tools;

/**
 * 广告发送点击事件
 *
 */
class AdClickReporter implements Runnable {
	private final QD owner;
	private final String adId;
	private final String trackId;

	AdClickReporter(final AdClickListener listener, final String adId, final String trackId) {
		// Both constructors end with the same QD, so a report built from a listener matches one
		// built from the QD itself.
		this(listener.owner, adId, trackId);
	}

	AdClickReporter(final QD owner, final String adId, final String trackId) {
		this.owner = owner;
		this.adId = adId;
		this.trackId = trackId;
	}

	@Override
	public final void run() {
		HttpHelper.get("http://banner.adservice.example/api/sdk/stat/clicked?", (new StringBuilder(String.valueOf(this.owner.baseParams))).append("&ad_id=").append(this.adId).append("&track_id=").append(this.trackId).append("&from=banner&").toString());
	}
}
