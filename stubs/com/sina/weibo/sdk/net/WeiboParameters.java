package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

/** Plain stand-in for the Sina Weibo SDK: the parameters of a Weibo web API request. */
public class WeiboParameters {
	final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public WeiboParameters(String appKey) {
		params.put("source", appKey);
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, long value) {
		params.put(key, value);
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
