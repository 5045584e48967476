/*
 * Creates and upgrades the schema of the per-account database at the full path given. onCreate
 * builds all five tables for a new file. onUpgrade creates contact when coming from below version
 * 2, and userinfo, wechattimes and push when coming from below version 3, leaving theme as it is,
 * so an upgraded file ends with the same tables as a new one.
 */
package net.tr.wxtheme.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ExSQLiteOpenHelper extends SQLiteOpenHelper {
	ExSQLiteOpenHelper(Context context, String path, int version) {
		// path is a full file path from CustomSQLite, not a bare name, so the file lives in the
		// account's folder. The null factory means default cursors.
		super(context, path, null, version);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE theme  ('id' VERCHAR PRIMARY KEY,'tid' VERCHAR,'name' VERCHAR,'version' VERCHAR,'wechat_version' VERCHAR," +
																"length INTEGER, offset INTEGER)");
		db.execSQL("CREATE TABLE contact  ('mobile' VERCHAR PRIMARY KEY,'name' VERCHAR)");
		db.execSQL("CREATE TABLE userinfo ('key' VARCHAR, 'value' VARCHAR, PRIMARY KEY ('key'))");
		// date is the key, giving one row per day. pushed starts at 0 until
		// setPushWechatOpenTimeList sets it.
		db.execSQL("CREATE TABLE wechattimes ('date' VARCHAR, 'count' VARCHAR," +
				"'pushed' INTEGER DEFAULT 0, PRIMARY KEY ('date'))");
		db.execSQL("CREATE TABLE push ('_id' VARCHAR, 'thumb_url' VARCHAR, 'title' VARCHAR, " +
				"'describe' VARCHAR,'is_voice' INTEGER,'msg_type' INTEGER, 'url' VARCHAR, 'is_show' INTEGER DEFAULT 0, PRIMARY KEY ('_id'))");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion<2){
			db.execSQL("CREATE TABLE contact  ('mobile' VERCHAR PRIMARY KEY,'name' VERCHAR)");
		}
		if(oldVersion<3){
			db.execSQL("CREATE TABLE userinfo ('key' VARCHAR, 'value' VARCHAR, PRIMARY KEY ('key'))");
			db.execSQL("CREATE TABLE wechattimes ('date' VARCHAR, 'count' VARCHAR,'pushed' INTEGER DEFAULT 0, PRIMARY KEY ('date'))");
			db.execSQL("CREATE TABLE push ('_id' VARCHAR, 'thumb_url' VARCHAR, 'title' VARCHAR, 'describe' VARCHAR," +
					"'is_voice' INTEGER,'msg_type' INTEGER, 'url' VARCHAR, 'is_show' INTEGER DEFAULT 0, PRIMARY KEY ('_id'))");
		}
	}
}
