/*
 * Every getter reads the whole userinfo row set again through DatabaseHelper.getUserInfo, so
 * values are always current, at the cost of one read per call. Text values come back null when
 * absent, numbers 0, and flags are true only for "1".
 */
package net.tr.wxtheme.common;

import android.os.Environment;
import android.text.TextUtils;

import net.tr.wxtheme.db.DatabaseHelper;
import net.tr.wxtheme.manager.FileManager;
import net.tr.wxtheme.manager.UserManager;

import org.json.JSONObject;

/**
 * The signed-in user as the screens see it. Every value is a row of the user's own database
 * (table userinfo, see DatabaseHelper): id, username, balance, coupon_balance, vip ("1" for VIP),
 * phone, qq_name, wechat_name, and the one-time tip flags. Signed out there is no database, and
 * every value reads as absent.
 */
public class Env {
	static Env mEnv;

	private Env() {
	}

	public static Env get() {
		if (mEnv == null) {
			mEnv = new Env();
		}
		return mEnv;
	}

	String getInfo(String key) {
		JSONObject info = DatabaseHelper.get().getUserInfo();
		// optString with a null fallback keeps an absent key null instead of "".
		return info == null ? null : info.optString(key, null);
	}

	int getInfoInt(String key) {
		try {
			// Integer.parseInt(null) throws NumberFormatException, so an absent value gives 0.
			// "120" gives 120, and "12.5" also gives 0.
			return Integer.parseInt(getInfo(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Null when no user is signed up. */
	public String getUserId() {
		return getInfo("id");
	}

	/** Empty when no user is signed up. */
	public String getUsername() {
		String name = getInfo("username");
		// Never null, so WXBaseAPI and getTempFolder can use it directly.
		return name == null ? "" : name;
	}

	public boolean isSignup() {
		return !TextUtils.isEmpty(getUserId());
	}

	/** Paid coins only; callers add getCouponBalance() for the total. */
	public int getBalance() {
		return getInfoInt("balance");
	}

	public void setBalance(int balance) {
		// Stored as text: 350 is written as "350" and read back with parseInt.
		DatabaseHelper.get().putUserInfo("balance", balance + "");
	}

	public int getCouponBalance() {
		return getInfoInt("coupon_balance");
	}

	public boolean isVip() {
		return "1".equals(getInfo("vip"));
	}

	public String getPhoneNum() {
		return getInfo("phone");
	}

	public boolean isBindPhoneNum() {
		return !TextUtils.isEmpty(getPhoneNum());
	}

	public String getQQname() {
		return getInfo("qq_name");
	}

	public boolean isQQBinded() {
		return !TextUtils.isEmpty(getQQname());
	}

	public String getWechatName() {
		return getInfo("wechat_name");
	}

	public boolean isWechatBinded() {
		return !TextUtils.isEmpty(getWechatName());
	}

	/** True once the bind tip has been shown to this user. */
	public boolean isShowBindTips() {
		return "1".equals(getInfo("show_bind_tips"));
	}

	public void setShowBindTips() {
		DatabaseHelper.get().putUserInfo("show_bind_tips", "1");
	}

	/** True once this user has tapped the gift-share tip away. */
	public boolean isShowGiftTips() {
		return "1".equals(getInfo("show_gift_tips"));
	}

	public void setShowGiftTips() {
		DatabaseHelper.get().putUserInfo("show_gift_tips", "1");
	}

	/** Closes the user's database, so every value above reads as signed out until the next sign-up. */
	public void logout() {
		UserManager.get().setUser("");
	}

	public boolean hasSDCard() {
		// True only when external storage is mounted read-write.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The user's temp folder (the cache's files), without a trailing "/". */
	public String getTempFolder() {
		// Signed out, the empty username leaves just the temp folder path.
		return FileManager.get().getTempFolder() + getUsername();
	}
}
