/*
 * Reads the signed-in user's profile from the database as a JSONObject. Small getters return safe
 * defaults (0, "", null or false) when the profile is absent or a key is missing. The user key
 * kept in shared preferences is an MD5 hash of the raw user value. setUser stores that hash and
 * reopens the database under it, then passes the raw value to LocusManager. Writes to balance
 * fields happen only while Env reports a signed-up user. One lazily created instance is shared by
 * all callers.
 */
package net.tr.wxtheme.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.tr.wxtheme.App;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.common.MD5;
import net.tr.wxtheme.db.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

	static final String CONFIG_USER_FLAG = "user";
	static UserManager manager;
	/**
	 * Set when the single instance is built, so App.getApp() must already return a context by the
	 * first call to get().
	 */
	SharedPreferences sp = SharedPreManager.get().getSharedPreferences(App.getApp(),
			SharedPreManager.FLAG_SP_CONFIG);

	private UserManager() {

	}

	public static UserManager get() {
		if (manager == null) {
			manager = new UserManager();
		}
		return manager;
	}

	/**
	 * Sums the two stored counts. For example, balance 30 and coupon_balance 5 return 35. If
	 * either key is missing or not an int, the JSONException path returns 0.
	 */
	public int getBalance() {
		try {
			JSONObject mUserInfo = getUserInfo();
			if (mUserInfo != null) {
				int mBalance = mUserInfo.getInt("balance");
				int mCouponBalance = mUserInfo.getInt("coupon_balance");
				return mBalance + mCouponBalance;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the MD5 hash stored by setUser, not the raw user value. It returns null when no user
	 * is stored.
	 */
	public String getUser() {
		return sp.getString(CONFIG_USER_FLAG, null);
	}

	/**
	 * A missing profile or a missing "id" key both give the empty string. The exception is
	 * swallowed without logging.
	 */
	public String getUserId() {
		String mId = "";
		try {
			JSONObject userInfo = getUserInfo();
			if (userInfo != null) {
				mId = userInfo.getString("id");
			}
		} catch (JSONException e) {
		}
		return mId;
	}

	public JSONObject getUserInfo() {
		return DatabaseHelper.get().getUserInfo();
	}

	public String getUserName() {
		String mUserName = "";
		try {
			JSONObject userInfo = getUserInfo();
			if (userInfo != null) {
				mUserName = userInfo.getString("username");
			}
		} catch (JSONException e) {
		}
		return mUserName;
	}

	public String getWechatCover() {
		try {
			JSONObject jsonObject = getUserInfo();
			if (jsonObject != null && jsonObject.has("wechat_cover")) {
				String url = jsonObject.getString("wechat_cover");
				return url;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isLogin() {
		return Env.get().isSignup();
	}

	/**
	 * Only an integer vip value of exactly 1 counts as VIP. An absent key, a non-numeric value or
	 * no profile all return false.
	 */
	public boolean isVIP() {
		JSONObject jsonObject = getUserInfo();
		if (jsonObject != null && jsonObject.has("vip")) {
			try {
				int vip = jsonObject.getInt("vip");
				return vip == 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void set(String key, String value) {
		DatabaseHelper.get().putUserInfo(key, value);
	}

	public void setBalance(int mCoin) {
		// When no user is signed up, the new value is dropped silently, and the same applies to
		// setCouponBalance.
		if (isLogin()) {
			set("balance", mCoin + "");
		}
	}

	public void setCouponBalance(int mCoupon) {
		if (isLogin()) {
			set("coupon_balance", mCoupon + "");
		}
	}

	/**
	 * Empty or null user removes the stored key. Either way, the database is re-initialised below
	 * with the stored hash (so the next start reopens it from getUser), LocusManager with the raw
	 * user.
	 */
	public void setUser(String user) {
		if (!TextUtils.isEmpty(user)) {
			sp.edit().putString(CONFIG_USER_FLAG, MD5.md5(user))
					.commit();
		} else {
			sp.edit().remove(CONFIG_USER_FLAG).commit();
		}
		//用户改变，释放数据库引用，重新使用该用户创建数据库
		DatabaseHelper.get().init(App.getApp(),getUser());
		// Runs after the database switch, with the raw user value.
		LocusManager.get().init(user);
	}
}
