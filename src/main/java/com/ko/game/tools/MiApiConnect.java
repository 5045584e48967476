package com.ko.game.tools;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * SDK全局状态：banner广告列表和播放队列
 */
public final class MiApiConnect {
	public static Context ctx;
	public static boolean dcflg;
	private static MiApiConnect instance;
	private final List<AdInfo> mbanAppInfo = new ArrayList<AdInfo>();
	JSONArray mbanList = new JSONArray();
	int prvsadid;
	int prvsadnum = -1;

	public static synchronized MiApiConnect getMiapiConnectInstance() {
		if (instance == null) {
			instance = new MiApiConnect();
		}
		return instance;
	}

	List<AdInfo> getMbanAppInfo() {
		return mbanAppInfo;
	}

	void setMbanList(JSONArray mbanList) {
		this.mbanList = mbanList;
	}
}
