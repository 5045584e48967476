package net.tr.wxtheme.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.tr.wxtheme.App;
import net.tr.wxtheme.R;
import net.tr.wxtheme.ui.Home;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifManager {
	static NotifManager mNotifManager;
	static NotificationManager mNotificationManager;
	static Context context; 
	static final int NOTIFY_ID = 519519;
	
	private NotifManager() {}
	
	public static NotifManager get() {
		if (mNotifManager == null) {
			mNotifManager = new NotifManager();
		}
		return mNotifManager;
	}
	
	private NotificationManager getNotificationManager() {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager)
					getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return mNotificationManager;
	}
	
	public Context getContext() {
		if (context == null) {
			context = App.getApp().getApplicationContext();
		}
		return context;
	}
	
	public void showNotification(JSONObject message) {
		try {
			Notification notif = new Notification();
			notif.icon = R.drawable.notif;
			notif.tickerText = message.getString("msg");
			notif.flags = Notification.FLAG_AUTO_CANCEL;
			notif.when = System.currentTimeMillis();
			
			Intent push = new Intent();
			push.setClass(getContext(), Home.class);
			PendingIntent pIntent = PendingIntent.getActivity(getContext(), 
					0, push, Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
			notif.setLatestEventInfo(getContext(), getContext().getString(R.string.app_name),
					message.getString("msg"), pIntent);
			
			getNotificationManager().notify(NOTIFY_ID, notif);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
