/*
 * One banner ad. showAd matches queue entries against adIdValue, not adId.
 */
package com.ko.game.tools;

/**
 * 一条banner广告
 */
final class AdInfo {
	String adId;
	String targetUrl;
	String appName;
	String packageName;
	String trackId;
	String pictureUrl;
	int adIdValue;
	int clickEvent;
}
