/*
 * Fetches a single banner ad for the owning QD on a background thread, with the mode taken from
 * Bota.testMode, and hands the response to QD.displayAd. The listener gets a network error for a
 * null or empty response and a no-ad error when displayAd returns false.
 */
package com.ko.game.tools;

/**
 * 加载banner网络请求
 */
final class BannerAdLoader implements Runnable {
	final QD owner;

	BannerAdLoader(final QD owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		String adResponse = (Bota.testMode) ? (HttpHelper.get(
				"http://banner.adservice.example/api/sdk/ad/get?", (new StringBuilder(String.valueOf(this.owner.baseParams)).append("&mode=test&from=banner&").toString()))) : (HttpHelper.get(
				"http://banner.adservice.example/api/sdk/ad/get?", (new StringBuilder(String.valueOf(this.owner.baseParams)).append("&mode=deploy&from=banner&").toString())));
		if (adResponse == null || adResponse.length() == 0) {
			this.owner.listener.getDisplayAdResponseFailed("Network error.");
		} else {
			if (!QD.displayAd(this.owner, adResponse)) {
				this.owner.listener.getDisplayAdResponseFailed("No ad to display.");
			}
		}
	}
}
