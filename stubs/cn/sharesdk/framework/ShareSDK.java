package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Plain stand-in for ShareSDK's entry: one Platform for each name, kept so that a test can answer it. */
public class ShareSDK {
	static Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static Platform getPlatform(Context context, String name) {
		if (!platforms.containsKey(name)) {
			platforms.put(name, new Platform());
		}
		return platforms.get(name);
	}
}
