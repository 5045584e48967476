/*
 * A process-wide singleton that stores one account's data: theme download records, synced
 * contacts, key/value user info, per-day counts of WeChat opens, and simulated push messages. init
 * must run before any other method, because it builds the CustomSQLite that all of them use. Reads
 * return an empty list, 0 or null when nothing matches. Most writes catch exceptions and report
 * success as a boolean. The table methods are synchronized on the singleton, so read-then-write
 * steps such as setWechatOpenTimes don't interleave.
 */
package net.tr.wxtheme.db;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tr.wxtheme.manager.ContactManager.ContactInfo;
import net.tr.wxtheme.model.MPush;
import net.tr.wxtheme.model.MThemePackage;
import net.tr.wxtheme.model.MWechatTimes;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper {
	
	static DatabaseHelper mDatabaseHelper;

	Context context;
	CustomSQLite db;
	String name;

	private DatabaseHelper() {
	}

	public static DatabaseHelper get() {
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new DatabaseHelper();
		}
		return mDatabaseHelper;
	}

	public synchronized List getPushWechatOpenTimeList() {
		List wechattimes = new ArrayList();
		// Today's row is left out because setWechatOpenTimes may still increment it.
		// setPushWechatOpenTimeList later marks the same rows using the same date condition.
		String date=new SimpleDateFormat("yyyyMMdd").format(new Date());
		String sql ="select * from wechattimes where pushed=0 and date<>?";
		Cursor cursor = db.query(sql, new String[] {date});
		if (cursor.getCount() > 0) {
			wechattimes=MWechatTimes.parse(cursor);
		}
		cursor.close();
		return wechattimes;
	}

	public synchronized List getSimulatePush() {
		List pushes = new ArrayList();
		String sql ="select * from push where is_show=0";
		Cursor cursor = db.query(sql);
		if (cursor.getCount() > 0) {
			pushes=MPush.parse(cursor);
		}
		cursor.close();
		return pushes;
	}

	public synchronized List getSyncContact() {
		List contacts=new ArrayList();
		try {
			// Any exception is swallowed, so a failure returns the contacts read so far, possibly
			// none.
			Cursor cursor = db.query("select * from contact", new String[] {});
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ContactInfo contactInfo=new ContactInfo();
					contactInfo.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
					contactInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
					contacts.add(contactInfo);
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return contacts;
	}

	public synchronized long getThemeOffset(String id) {
		try {
			// 0 is returned when the theme has no row or the query fails, which makes a download
			// start from the beginning.
			Cursor cursor = db.query("select offset from theme where id=?", new String[] {id});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				long offset = cursor.getLong(0);
				cursor.close();
				return offset;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public synchronized JSONObject getUserInfo() {
		JSONObject obj = null;
		try {
			Cursor cursor = db.query("select key, value from userinfo");

			// With no rows the result stays null rather than an empty object, so callers must
			// check for null.
			if (cursor.getCount() > 0) {
				obj = new JSONObject();

				while(cursor.moveToNext()){
					String key = cursor.getString(0);
					String value = cursor.getString(1);

					try {
						obj.put(key, value);
					} catch (JSONException e){}

				}
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public synchronized List getWechatOpenTimeList() {
		List wechattimes = new ArrayList();
		// Dates are stored as yyyyMMdd text, so text order is date order and this gives the 30
		// most recent days.
		String sql ="select * from wechattimes order by date desc limit 0,30";
		Cursor cursor = db.query(sql);
		if (cursor.getCount() > 0) {
			wechattimes=MWechatTimes.parse(cursor);
		}
		cursor.close();
		return wechattimes;
	}

	public synchronized int getWechatOpenTimes() {
		int count = 0;
		String date=new SimpleDateFormat("yyyyMMdd").format(new Date());
		String sql ="select count from wechattimes where date=?";
		Cursor cursor = db.query(sql, new String[] {date});
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// count is stored as VARCHAR; getInt converts it. A day with no row counts as 0.
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	public void init(Context context, String name) {
		this.context = context;
		db = new CustomSQLite(context, name);
	}

	/** 检查是否显示签到 */
	public synchronized boolean isShowCheckin() {
		try {
			// getUserInfo rereads the table on each call, and the stored date uses yyyy-MM-dd,
			// unlike the yyyyMMdd used for wechattimes.
			if(getUserInfo() != null && getUserInfo().has("task_checkin_date")){
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
				String date = getUserInfo().getString("task_checkin_date");
				if(date != null && date.equals(formatter.format(new Date())))
					return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	public synchronized void putUserInfo(String userKey, String userValue) {
		try {
			// key is the primary key, so replace overwrites an existing value instead of adding a
			// second row.
			db.run(
					"replace into userinfo (key,value) values (?,?)",
					new String[] { userKey, userValue });
		} catch (Exception e) {
		}
	}

	public synchronized boolean saveOrUpdateContact(ContactInfo contactInfo) {
		boolean isKeep = true;
		try {
			// mobile is the primary key, so saving a known number replaces its name.
			db.run("replace into contact ('mobile','name') values (?,?)", new Object[] { contactInfo.getMobile(), contactInfo.getName()});
		} catch (Exception e) {
			isKeep = false;
			e.printStackTrace();
		}
		return isKeep;

	}

	public synchronized boolean saveTheme(MThemePackage themePackage, String name) {
		boolean isKeep = true;
		try {
			Cursor cursor = db.query("select id from theme where tid=? and version=? and wechat_version=?", 
					new String[] {themePackage.getThemeId(), themePackage.getVersion()+"", themePackage.getWechatversion()});
			// A row with the same tid, version and wechat_version means this package is already
			// recorded. The new row's length and offset start empty.
			if (cursor.getCount() > 0) {
				cursor.close();
			} else {
				cursor.close();
				db.run("insert into theme ('id','tid','name','version','wechat_version') values (?,?,?,?,?)", 
						new Object[] {themePackage.getId(), themePackage.getThemeId(), name, themePackage.getVersion(),
												themePackage.getWechatversion()});
			}
		} catch (Exception e) {
			isKeep = false;
			e.printStackTrace();
		}
		return isKeep;
	}

	public synchronized boolean saveThemeLength(String id, long themeLength) {
		boolean isKeep = true;
		try {
			db.run("update theme set length=? where id=?", new Object[] {themeLength, id});
		} catch (Exception e) {
			isKeep = false;
			e.printStackTrace();
		}
		return isKeep;

	}

	public synchronized void setPushWechatOpenTimeList() {
		String date=new SimpleDateFormat("yyyyMMdd").format(new Date());
		String sql ="update wechattimes set pushed=1 where date<>?";
		db.run(
				sql,
				new Object[] { date });
	}

	public synchronized void setSimulatePush(List pushes) {
		for (MPush mPush : (List<MPush>)pushes) {
			try {
				String sql ="select is_show from push where _id=?";
				int isShow=0;
				// The current is_show is read first so that replace keeps an already shown push
				// marked as shown; a new push gets 0.
				Cursor cursor = db.query(sql, new String[] {mPush.getId()});
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					isShow=cursor.getInt(0);
				}
				cursor.close();
				db.run("replace into push (_id,thumb_url,title,describe,is_voice,msg_type,url,is_show) values (?,?,?,?,?,?,?,?)", 
						new Object[] {mPush.getId(),mPush.getThumbUrl(),mPush.getTitle(),mPush.getDescribe(),mPush.getIsVoice(),mPush.getMsgType(),mPush.getUrl(),isShow});
			} catch (Exception e) {
			}
		}
	}

	public synchronized void setSimulatePushShowed(MPush push) {
		db.run("update push set is_show=1 where _id=?", new Object[] { push.getId() });
	}
	
	public synchronized boolean setThemeOffset(String id, long offset) {
		boolean isKeep = true;
		try {
			db.run("update theme set offset=? where id=?", new Object[] {offset, id});
		} catch (Exception e) {
			isKeep = false;
			e.printStackTrace();
		}
		return isKeep;
	}

	public synchronized void setWechatOpenTimes() {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
			String date=formatter.format(new Date());
			// Read, add one, write back. For example, a stored count of 4 becomes "5". replace
			// rewrites the whole row, so pushed returns to its default 0; only today's row is
			// touched, and the push marking skips today.
			int count = getWechatOpenTimes();
			String sql ="replace into wechattimes (date,count) values (?,?)";
			count++;
			db.run(sql, new String[] { date, count+"" });
		} catch (Exception e) {
		}
	}
}
