package net.tr.wxtheme.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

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
