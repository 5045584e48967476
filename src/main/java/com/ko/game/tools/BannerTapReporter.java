/*
 * Sends the same click report as AdClickReporter, taking the QD from a BannerTapListener.
 */
package com.ko.game.tools;

/**
 * 广告发送点击事件
 */
final class BannerTapReporter extends AdClickReporter {

	BannerTapReporter(final BannerTapListener listener, final String adId, final String trackId) {
		super(listener.owner, adId, trackId);
	}
}
