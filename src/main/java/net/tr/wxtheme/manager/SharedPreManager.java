/*
 * Stores app state in four private preference files (config, task, online parameters, DIY data)
 * behind one lazily created instance. init(context) must run before any accessor, because each one
 * reads mContext; each file is opened on first use and then cached. Daily flags save the current
 * date as yyyy-MM-dd under a tag and compare it with today's, so they lapse when the local date
 * changes.
 */
package net.tr.wxtheme.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SharedPreManager {
	static SharedPreManager mSharedPreManager;

	/**
	 * Selectors for getSharedPreferences, each mapping to one of the file names below.
	 */
	final static int FLAG_SP_TASK = 1;
	final static int FLAG_SP_ONLINE_PARAMS = 2;
	final static int FLAG_SP_CONFIG = 3;
	final static int FLAG_SP_DIY_DATA = 4;

	final static String SP_TASK = "net_tr_wxtheme_task";
	final static String SP_ONLINE_PARAMS = "net_tr_wxtheme_online_params";
	final static String SP_CONFIG = "net_tr_wxtheme_config";
	final static String SP_DIY_DATA = "net_tr_wxtheme_diy_data";
	final static String APP_LAST_VERSIONCODE = "app_last_versioncode";

	boolean isInitialize;

	Context mContext;
	SharedPreferences mTaskSharedPreferences;
	SharedPreferences mOnlineParamsSharedPreferences;
	SharedPreferences mConfigParamsSharedPreferences;
	SharedPreferences mDIYSharedPreferences;

	private SharedPreManager() {

	}

	public static SharedPreManager get() {
		if (mSharedPreManager == null) {
			mSharedPreManager = new SharedPreManager();
		}
		return mSharedPreManager;
	}

	/** The files are opened again from the new context. */
	public void init(Context context) {
		mContext = context;
		isInitialize = true;
		mTaskSharedPreferences = mOnlineParamsSharedPreferences = mConfigParamsSharedPreferences = mDIYSharedPreferences = null;
	}

	/**
	 * Returns the cached file for flag, opening it with MODE_PRIVATE on first request; an unknown
	 * flag returns null, which is why callers null-check the result.
	 */
	SharedPreferences getSharedPreferences(Context context, int flag) {
		SharedPreferences sharedPreferences = null;
		switch (flag) {
		case FLAG_SP_CONFIG:
			if (mConfigParamsSharedPreferences == null) {
				mConfigParamsSharedPreferences = context.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
			}
			sharedPreferences = mConfigParamsSharedPreferences;
			break;
		case FLAG_SP_TASK:
			if (mTaskSharedPreferences == null) {
				mTaskSharedPreferences = context.getSharedPreferences(SP_TASK, Context.MODE_PRIVATE);
			}
			sharedPreferences = mTaskSharedPreferences;
			break;
		case FLAG_SP_ONLINE_PARAMS:
			if (mOnlineParamsSharedPreferences == null) {
				mOnlineParamsSharedPreferences = context.getSharedPreferences(SP_ONLINE_PARAMS, Context.MODE_PRIVATE);
			}
			sharedPreferences = mOnlineParamsSharedPreferences;
			break;
		case FLAG_SP_DIY_DATA:
			if (mDIYSharedPreferences == null) {
				mDIYSharedPreferences = context.getSharedPreferences(SP_DIY_DATA, Context.MODE_PRIVATE);
			}
			sharedPreferences = mDIYSharedPreferences;
			break;
		}
		return sharedPreferences;
	}

	public void setAppLastVersionCode(int val) {
		if (getSharedPreferences(mContext, FLAG_SP_CONFIG) != null) {
			getSharedPreferences(mContext, FLAG_SP_CONFIG).edit().putInt(APP_LAST_VERSIONCODE, val).commit();
		}
	}

	public int getAppLastVersionCode() {
		if (getSharedPreferences(mContext, FLAG_SP_CONFIG) != null) {
			return getSharedPreferences(mContext, FLAG_SP_CONFIG).getInt(APP_LAST_VERSIONCODE, 0);
		}
		// A missing key or an unavailable file both read as 0.
		return 0;
	}

	/**
	 * Marks tag with today's date string; isConfig then returns true for that tag until the date
	 * changes.
	 */
	public void configDate(String tag) {
		if (getSharedPreferences(mContext, FLAG_SP_CONFIG) != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String val = format.format(new Date());
			getSharedPreferences(mContext, FLAG_SP_CONFIG).edit().putString(tag, val).commit();
		}
	}

	/**
	 * True only if tag holds exactly today's formatted date; a missing tag or an earlier date
	 * gives false.
	 */
	public boolean isConfig(String tag) {
		boolean result = false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if (getSharedPreferences(mContext, FLAG_SP_CONFIG) != null) {
			String val = getSharedPreferences(mContext, FLAG_SP_CONFIG).getString(tag, null);
			result = val != null && val.equals(format.format(new Date()));
		}
		return result;
	}

	/**
	 * Task completion is a boolean with no date, so it stays true once set.
	 */
	public void doTask(String tag) {
		if (getSharedPreferences(mContext, FLAG_SP_TASK) != null) {
			getSharedPreferences(mContext, FLAG_SP_TASK).edit().putBoolean(tag, true).commit();
		}
	}

	public boolean isTaskDone(String tag) {
		boolean result = false;
		if (getSharedPreferences(mContext, FLAG_SP_TASK) != null) {
			result = getSharedPreferences(mContext, FLAG_SP_TASK).getBoolean(tag, false);
		}
		return result;
	}

	public void taskDate(String tag) {
		if (getSharedPreferences(mContext, FLAG_SP_TASK) != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String val = format.format(new Date());
			getSharedPreferences(mContext, FLAG_SP_TASK).edit().putString(tag, val).commit();
		}
	}

	public boolean isTaskDate(String tag) {
		boolean result = false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if (getSharedPreferences(mContext, FLAG_SP_TASK) != null) {
			String val = getSharedPreferences(mContext, FLAG_SP_TASK).getString(tag, null);
			result = val != null && val.equals(format.format(new Date()));
		}
		return result;
	}

	/**
	 * Same date comparison as isTaskDate on the task file.
	 */
	public boolean isCheckin(String tag) {
		boolean result = false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if (getSharedPreferences(mContext, FLAG_SP_TASK) != null) {
			String val = getSharedPreferences(mContext, FLAG_SP_TASK).getString(tag, null);
			result = val != null && val.equals(format.format(new Date()));
		}
		return result;
	}

	/**
	 * Unlike the config and task accessors, these online-parameter and DIY methods skip the null
	 * check, relying on a valid flag and on init having been called.
	 */
	public void setOptimes(String tag, long val) {
		getSharedPreferences(mContext, FLAG_SP_ONLINE_PARAMS).edit().putLong(tag, val).commit();
	}

	public long getOpTimes(String tag) {
		return getSharedPreferences(mContext, FLAG_SP_ONLINE_PARAMS).getLong(tag, 0l);
	}

	public void setOpVal(String tag, String val) {
		getSharedPreferences(mContext, FLAG_SP_ONLINE_PARAMS).edit().putString(tag, val).commit();
	}

	public String getOpVal(String tag) {
		// A missing tag reads as an empty string, not null.
		return getSharedPreferences(mContext, FLAG_SP_ONLINE_PARAMS).getString(tag, "");
	}

	public void setDIYData(String tag, String path) {
		getSharedPreferences(mContext, FLAG_SP_DIY_DATA).edit().putString(tag, path).commit();
	}

	public String getDIYData(String tag) {
		return getSharedPreferences(mContext, FLAG_SP_DIY_DATA).getString(tag, "");
	}

	/**
	 * The key includes WXThemeManager's simplified WeChat version name, so each version keeps its
	 * own config and, after a version change, the old value is not found; a null config is not
	 * written.
	 */
	public void setWechatConfig(String config) {
		if (getSharedPreferences(mContext, FLAG_SP_CONFIG) != null && config != null) {
			getSharedPreferences(mContext, FLAG_SP_CONFIG).edit().putString("wx_config_" + WXThemeManager.get().getWechatVersionNameSimple(), config).commit();
		}
	}

	public String getWechatConfig() {
		if (getSharedPreferences(mContext, FLAG_SP_CONFIG) != null) {
			return getSharedPreferences(mContext, FLAG_SP_CONFIG).getString("wx_config_" + WXThemeManager.get().getWechatVersionNameSimple(), null);
		}
		return null;
	}
}
