package net.tr.wxtheme.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** How often WeChat was opened on one day (yyyyMMdd), a row of the table wechattimes. */
public class MWechatTimes {
	String date;
	int count;

	/** Reads every row from the cursor's current position on. */
	public static List parse(Cursor c) {
		List list = new ArrayList();
		while (c.moveToNext()) {
			MWechatTimes t = new MWechatTimes();
			t.date = c.getString(c.getColumnIndexOrThrow("date"));
			t.count = c.getInt(c.getColumnIndexOrThrow("count"));
			list.add(t);
		}
		return list;
	}

	public String getDate() {
		return date;
	}

	public int getCount() {
		return count;
	}
}
