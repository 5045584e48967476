/*
 * Process-wide ad state shared by QD: the loaded banner ads and the queue of ad ids to rotate
 * through.
 */
package com.ko.game.tools;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * SDK全局状态：banner广告列表和播放队列
 */
public final class MiApiConnect {
	/**
	 * Set by QD, QmOs and MiApiActivity; the wallboard helpers read it.
	 */
	public static Context ctx;
	public static boolean dcflg;
	private static MiApiConnect instance;
	private final List<AdInfo> bannerAds = new ArrayList<AdInfo>();
	JSONArray bannerQueue = new JSONArray();
	int prevAdId;
	/**
	 * Starts at -1, so the first nextAdIndex gives (−1+1) % n = 0.
	 */
	int prevQueueIndex = -1;

	/**
	 * Synchronized, so threads racing on first use still get one instance.
	 */
	public static synchronized MiApiConnect getMiapiConnectInstance() {
		if (instance == null) {
			instance = new MiApiConnect();
		}
		return instance;
	}

	List<AdInfo> getBannerAds() {
		return bannerAds;
	}

	void setBannerQueue(JSONArray bannerQueue) {
		this.bannerQueue = bannerQueue;
	}
}
