package net.tr.wxtheme.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One package of a theme, built for one WeChat version (keys id, tid, version, wechat_version,
 * bundle: the package's URL). It is a kind of MTheme, so a package and a theme share one
 * ThemeTypes, and a DIY package carries its zip file the same way a DIY theme does.
 */
public class MThemePackage extends MTheme {

	/** Which packages getDIYPackage asks for. */
	public static class Wechat {
		public static final String VERSIONS_ALL = "all";
		public static final String VERSIONS_CURRENT = "current";
		public static final String VERSIONS_75 = "75";
	}

	String themeId, wechatversion, bundle;
	int version;

	public MThemePackage(JSONObject json) throws JSONException {
		id = json.getString("id");
		themeId = json.optString("tid");
		version = json.optInt("version");
		wechatversion = json.optString("wechat_version");
		bundle = json.optString("bundle");
	}

	public static List<MThemePackage> parse(JSONArray array) throws JSONException {
		List<MThemePackage> list = new ArrayList<MThemePackage>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new MThemePackage(array.getJSONObject(i)));
		}
		return list;
	}

	public String getThemeId() {
		return themeId;
	}

	public int getVersion() {
		return version;
	}

	public String getWechatversion() {
		return wechatversion;
	}

	public String getBundle() {
		return bundle;
	}
}
