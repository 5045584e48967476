/*
 * Gates opening WeChat behind a gesture lock that shows the LocusWechat screen. The settings live
 * as string entries in the user info held by UserManager: the MD5 of the gesture, the MD5 of the
 * security question and answer, the lock delay, the wallpaper path and the switches, while
 * open-time records go through DatabaseHelper. Two Runnables on a main-looper Handler keep the
 * shared counters: one counts seconds after leaveWechat, and openWechat compares that count with
 * the stored delay to pick between showing the lock and recording an open. Failures reported
 * through setLocusError lock input after five misses and tick a one-minute countdown to the
 * listener.
 */
package net.tr.wxtheme.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import net.tr.wxtheme.App;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.common.MD5;
import net.tr.wxtheme.db.DatabaseHelper;
import net.tr.wxtheme.model.MPush;
import net.tr.wxtheme.service.LockService;
import net.tr.wxtheme.ui.lock.LocusWechat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @usage 锁屏
 *
 */

public class LocusManager {
	/**
	 * Created on the first get call; all counters live on this one instance.
	 */
	static LocusManager mLocusManager;
	/**
	 * Receives the remaining lockout seconds when it is registered, on the fifth failure, and on
	 * every countdown tick.
	 */
	OnLockListen mOnLockListen;
	
	/**
	 * Username for which the counters were last reset; init does nothing when it is called again
	 * with the same name.
	 */
	String username;
	boolean isShowLocus;
	/**
	 * Set by setOpenAfterScreenOn and cleared only by onLocusComplete; while set, openWechat shows
	 * the lock however little time has passed.
	 */
	boolean isOpenAfterScreenOn;
	
	final static int LOCK_ERROR_COUNT_MAX = 5;
	final static int LOCK_ERROR_SEC_MAX = 60;
	
	int lockErrorCount = 0;		// 错误累计次数
	/**
	 * Counts down from 60 to 1 while locked and goes back to 60 when it reaches 0.
	 */
	int lockErrorSec = LOCK_ERROR_SEC_MAX;		// 最多锁1分钟
	
	int leaveWechatTime = 0;
	
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Removing pending copies of itself first keeps a single one-second chain even when
	 * setLocusError posts it again. Trace: on the fifth failure the listener gets 60, then the
	 * ticks report 59 down to 1. At 0 the count resets to 0 and the seconds to 60, the listener
	 * gets 60, and the next run finds the condition false and stops the chain.
	 */
	Runnable lockTask = new Runnable() {
			
		@Override
		public void run() {
			mHandler.removeCallbacks(this);
			if (lockErrorCount >= LOCK_ERROR_COUNT_MAX && lockErrorSec > 0) {
				lockErrorSec--;
				if (lockErrorSec == 0) {
					lockErrorCount = 0;
					lockErrorSec = LOCK_ERROR_SEC_MAX;
				}
				if (mOnLockListen != null) {
					mOnLockListen.onLock(lockErrorSec);
				}
				mHandler.postDelayed(this, 1000);
			}
		}
	};
	/**
	 * Counts whole seconds after leaveWechat. It reschedules itself forever until openWechat
	 * removes it, and removing itself first stops a second leaveWechat from doubling the rate.
	 */
	Runnable leaveWechatTimeTask = new Runnable() {
		
		@Override
		public void run() {
			mHandler.removeCallbacks(this);
			leaveWechatTime++;
			mHandler.postDelayed(this, 1000);
		}
	};
	
	private LocusManager() {}
	
	public static LocusManager get() {
		if (mLocusManager == null) {
			mLocusManager = new LocusManager();
		}
		return mLocusManager;
	}
	
	/**
	 * Returns the tries left, e.g. 2 after three failures and 0 once the lockout starts.
	 */
	public int getLockErrorCount() {
		return LOCK_ERROR_COUNT_MAX - lockErrorCount;
	}
	
	/**
	 * 获取模拟push
	 * @return
	 */
	public List getLocalSimulatePush() {
		return DatabaseHelper.get().getSimulatePush();
	}
	
	/**
	 * secs and modeNames must be parallel arrays; a stored delay that matches no entry gives
	 * modeNames[0].
	 */
	public String getLocusMode(int[] secs, String[] modeNames) {
		return modeNames[getLocusModeIndex(secs)];
	}
	
	/**
	 * Returns the first index whose value equals the stored delay, and 0 when nothing matches,
	 * including the -1 returned when no delay is stored, unless secs itself holds -1.
	 */
	public int getLocusModeIndex(int[] secs) {
		int sec = getLocusModeSec();
		for (int i = 0; i < secs.length; i++) {
			if (sec == secs[i]) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Gives -1 when there is no user info, no lps key, or a value getInt cannot convert;
	 * openWechat treats -1 as no delay and never locks on elapsed time then.
	 */
	public int getLocusModeSec() {
		int sec = -1;
		JSONObject user = UserManager.get().getUserInfo();
		if (user != null && user.has("lps")) {
			try {
				sec = user.getInt("lps");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sec;
	}
	
	/**
	 * Null when the key is missing or unreadable; isLocusWallPaperInit also checks that the file
	 * exists.
	 */
	public String getLocusWallPaper() {
		JSONObject user = UserManager.get().getUserInfo();
		if (user != null && user.has("locuswallpaper")) {
			try {
				return user.getString("locuswallpaper");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public List getPushWechatOpenTimeList() {
		return DatabaseHelper.get().getPushWechatOpenTimeList();
	}
	
	public void getSimulatePush() {
		WXAPIHelper.get().getSimulatePush();
	}
	
	/**
	 * 获取微信打开次数
	 * @return
	 */
	public int getWechatOpenTimes() {
		return DatabaseHelper.get().getWechatOpenTimes();
	}
	
	public List getWechatOpenTimeList() {
		return DatabaseHelper.get().getWechatOpenTimeList();
	}
	
	/**
	 * Lockout state resets only when the name differs (TextUtils.equals treats two nulls as
	 * equal). LockService is then started when a gesture and a security answer are stored and the
	 * WeChat switch is on, and is stopped otherwise.
	 */
	public void init(String username) {
		if (TextUtils.equals(username, this.username)) {
			return;
		}
		this.lockErrorCount = 0;
		this.lockErrorSec = LOCK_ERROR_SEC_MAX;
		this.username = username;
		
		if (get().isLocusInit() && get().isLocusWechatSwitchOpen()) {
			// 加密
			Intent lockServ = new Intent(App.getApp(), LockService.class);
			lockServ.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.getApp().startService(lockServ);
		} else {
			App.getApp().stopService(new Intent(App.getApp(), LockService.class));
		}
	}
	
	/**
	 * The same condition that keeps lockTask running, so this is true exactly while the countdown
	 * is active.
	 */
	public boolean isLockError() {
		return lockErrorCount >= LOCK_ERROR_COUNT_MAX && lockErrorSec > 0;
	}
	
	/**
	 * 是否显示了锁屏手势
	 * @return
	 */
	public boolean isLocusGuideShow() {
		// True, meaning the guide is still due, only when no gesture is stored and lpgs is
		// missing, is not 1, or cannot be read; once a gesture exists it always returns false.
		if (!isLocusInit()) {
			JSONObject user = UserManager.get().getUserInfo();
			try {
				if (user == null || !user.has("lpgs") || user.getInt("lpgs") != 1) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Setup counts as done only when all three hashes exist, written by setLocusPsw and
	 * setLocusSecurity.
	 */
	public boolean isLocusInit() {
		JSONObject user = UserManager.get().getUserInfo();
		return user != null && user.has("lpk") 
					&& user.has("lpq") && user.has("lpa");
	}
	
	/**
	 * 是否有锁屏壁纸
	 * @return
	 */
	public boolean isLocusWallPaperInit() {
		String wallpaperPath = getLocusWallPaper();
		return TextUtils.isEmpty(wallpaperPath) ? false : (new File(wallpaperPath).exists());
	}
	
	/**
	 * 是否使用锁屏壁纸
	 * @return
	 */
	public boolean isLocusWallPaperSwitch() {
		JSONObject user = UserManager.get().getUserInfo();
		if (user != null && user.has("locuswallpaperswitch")) {
			try {
				return user.getInt("locuswallpaperswitch") == 1 ? true : false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public boolean isLocusWechatSwitchOpen() {
		JSONObject user = UserManager.get().getUserInfo();
		if (user != null && user.has("lwxls")) {
			try {
				return user.getInt("lwxls") == 1 ? true : false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	
	/**
	 * Compares the MD5 of the input with the stored hash; false when no gesture is stored.
	 */
	public boolean isMatchLocus(String password) {
		JSONObject user = UserManager.get().getUserInfo();
		if (user != null && user.has("lpk")) {
			try {
				return MD5.md5(password).equals(user.getString("lpk"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Both hashes must match; false when either entry is missing.
	 */
	public boolean isMatchSecurity(String question, String answer) {
		JSONObject user = UserManager.get().getUserInfo();
		if (user != null && user.has("lpq") && user.has("lpa")) {
			try {
				return MD5.md5(question).equals(user.getString("lpq")) 
							&& MD5.md5(answer).equals(user.getString("lpa"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Counting continues from the current leaveWechatTime, which only openWechat and
	 * onLocusComplete reset to 0.
	 */
	public void leaveWechat() {
		mHandler.post(leaveWechatTimeTask);
	}
	
	/**
	 * 手势完成
	 */
	public void onLocusComplete() {
		// Clearing these means the next openWechat within the delay will not lock. The running
		// countdown and lockErrorSec are left as they are.
		lockErrorCount = 0;
		leaveWechatTime = 0;
		isOpenAfterScreenOn = false;
	}
	
	
	/**
	 * The checks run in a fixed order: the screen-on flag, then no delay, then elapsed time. With
	 * a 30 s delay, leaving 45 s ago shows the lock and keeps the elapsed count for
	 * onLocusComplete to clear; leaving 10 s ago resets it and records an open. The counter is
	 * always stopped at the end.
	 */
	public void openWechat() {
		if (isOpenAfterScreenOn) {
			showLocus();
		} else if (getLocusModeSec() == -1) {
			leaveWechatTime = 0;
			setWechatOpenTimes();
		} else if (leaveWechatTime >= getLocusModeSec()) {
			showLocus();
		} else {
			leaveWechatTime = 0;
			setWechatOpenTimes();
		}
		mHandler.removeCallbacks(leaveWechatTimeTask);
	}
	
	/**
	 * 上传微信打开时间
	 */
	public void pushWechatOpenTimeList() {
		// Uploads only for signed-up users who have set a gesture.
		if (Env.get().isSignup() && isLocusInit()) {
			WXAPIHelper.get().pushWechatOpenCount(getPushWechatOpenTimeList());
		}
	}
	
	/**
	 * 解锁失败
	 */
	public void setLocusError() {
		// Every failure from the fifth onward notifies the listener with the current seconds and
		// posts lockTask again.
		lockErrorCount++;
		if (lockErrorCount >= LOCK_ERROR_COUNT_MAX) {
			if (mOnLockListen != null) {
				mOnLockListen.onLock(lockErrorSec);
			}
			mHandler.post(lockTask);
		}
	}
	
	public void setLocusGuideShowed() {
		UserManager.get().set("lpgs", "1");
	}
	
	public void setLocusModeSec(int sec) {
		// Stored as a string; getLocusModeSec reads it back with getInt, which converts numeric
		// strings.
		UserManager.get().set("lps", sec + "");
	}
	
	public void setLocusPsw(String password) {
		UserManager.get().set("lpk", MD5.md5(password));
	}
	
	public void setLocusSecurity(String question, String answer) {
		UserManager.get().set("lpq", MD5.md5(question));
		UserManager.get().set("lpa", MD5.md5(answer));
	}
	
	/**
	 * Storing a path also turns the wallpaper switch on.
	 */
	public void setLocusWallPaper(String path) {
		UserManager.get().set("locuswallpaper", path);
		setLocusWallPaperSwitch(true);
	}
	
	/**
	 * 启动或停止锁屏壁纸
	 */
	public void setLocusWallPaperSwitch(boolean on) {
		String v = on ? "1" : "0";
		UserManager.get().set("locuswallpaperswitch", v);
	}
	
	public void setLocusWechatSwitchClose() {
		UserManager.get().set("lwxls", "0");
	}
	
	public void setLocusWechatSwitchOpen() {
		UserManager.get().set("lwxls", "1");
	}
	
	/**
	 * Calls back at once so a newly shown screen gets the current seconds; passing null detaches
	 * the listener.
	 */
	public void setOnLockListen(OnLockListen listen) {
		this.mOnLockListen = listen;
		if (mOnLockListen != null) {
			mOnLockListen.onLock(lockErrorSec);
		}
	}
	
	public void setOpenAfterScreenOn() {
		isOpenAfterScreenOn = true;
	}
	
	public void setPushWechatOpenTimeList() {
		DatabaseHelper.get().setPushWechatOpenTimeList();
	}
	
	/**
	 * 曝光模拟push
	 * @param push
	 */
	public void setSimulatePushShowed(MPush push) {
		DatabaseHelper.get().setSimulatePushShowed(push);
	}
	
	public void setWechatOpenTimes() {
		DatabaseHelper.get().setWechatOpenTimes();
	}
	
	public void showLocus() {
		Intent locus = new Intent();
		locus.setClass(App.getApp(), LocusWechat.class);
		locus.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		locus.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		App.getApp().startActivity(locus);
	} 
	
	public void showLocusForever() {
		Intent locus = new Intent();
		locus.setClass(App.getApp(), LocusWechat.class);
		locus.putExtra("isForever", true);
		locus.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		locus.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		App.getApp().startActivity(locus);
	} 
	
	public interface OnLockListen {
		void onLock(int leftSeconds);
	}
}
