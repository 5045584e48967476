package net.tr.wxtheme.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A simulated push, a row of the table push. */
public class MPush {
	String id, thumbUrl, title, describe, url;
	int isVoice, msgType;

	/** Reads every row from the cursor's current position on. */
	public static List parse(Cursor c) {
		List list = new ArrayList();
		while (c.moveToNext()) {
			MPush p = new MPush();
			p.id = c.getString(c.getColumnIndexOrThrow("_id"));
			p.thumbUrl = c.getString(c.getColumnIndexOrThrow("thumb_url"));
			p.title = c.getString(c.getColumnIndexOrThrow("title"));
			p.describe = c.getString(c.getColumnIndexOrThrow("describe"));
			p.isVoice = c.getInt(c.getColumnIndexOrThrow("is_voice"));
			p.msgType = c.getInt(c.getColumnIndexOrThrow("msg_type"));
			p.url = c.getString(c.getColumnIndexOrThrow("url"));
			list.add(p);
		}
		return list;
	}

	/** The server's pushes (WXAPIHelper.getSimulatePush), with the same keys as the table. */
	public static List parse(JSONArray array) throws JSONException {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			JSONObject j = array.getJSONObject(i);
			MPush p = new MPush();
			p.id = j.getString("id");
			p.thumbUrl = j.optString("thumb_url");
			p.title = j.optString("title");
			p.describe = j.optString("describe");
			p.isVoice = j.optInt("is_voice");
			p.msgType = j.optInt("msg_type");
			p.url = j.optString("url");
			list.add(p);
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getDescribe() {
		return describe;
	}

	public int getIsVoice() {
		return isVoice;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getUrl() {
		return url;
	}
}
