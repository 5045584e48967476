package net.tr.wxtheme.service;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import net.tr.wxtheme.manager.LocusManager;

/**
 * Runs while the WeChat lock is on. Once a second it reads which app came to the front (the
 * system's usage events, which need the usage-access permission) and tells LocusManager when
 * WeChat comes to the front (openWechat) or leaves it for another app (leaveWechat); this app's
 * own screens, the lock among them, change nothing. The screen going off counts as leaving, and
 * the next opening locks (setOpenAfterScreenOn).
 */
public class LockService extends Service {
	static final String WECHAT = "com.tencent.mm";

	Handler mHandler = new Handler(Looper.getMainLooper());
	long lastCheck = System.currentTimeMillis();
	boolean isWechatFront;

	Runnable checkTask = new Runnable() {
		@Override
		public void run() {
			checkFront();
			mHandler.postDelayed(this, 1000);
		}
	};

	BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LocusManager.get().setOpenAfterScreenOn();
			isWechatFront = false;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		LocusManager.get().getSimulatePush();
		LocusManager.get().pushWechatOpenTimeList();
		mHandler.post(checkTask);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(checkTask);
		unregisterReceiver(mScreenOffReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void checkFront() {
		long now = System.currentTimeMillis();
		UsageEvents events = ((UsageStatsManager) getSystemService(USAGE_STATS_SERVICE)).queryEvents(lastCheck, now);
		lastCheck = now;
		UsageEvents.Event event = new UsageEvents.Event();
		String front = null;
		while (events != null && events.getNextEvent(event)) {
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				front = event.getPackageName();
			}
		}
		if (front == null || front.equals(getPackageName())) {
			return;
		}
		boolean wechat = WECHAT.equals(front);
		if (wechat && !isWechatFront) {
			LocusManager.get().openWechat();
		} else if (!wechat && isWechatFront) {
			LocusManager.get().leaveWechat();
		}
		isWechatFront = wechat;
	}
}
