/*
 * Posts a push notification from the msg field of a JSON message under one fixed id, so each push
 * replaces the previous one; tapping it opens Home with CLEAR_TOP. The application context and the
 * NotificationManager are fetched on first use and cached in static fields.
 */
package net.tr.wxtheme.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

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
			// A missing msg throws JSONException, which is caught, and nothing is posted.
			Notification.Builder notif = new Notification.Builder(getContext());
			notif.setSmallIcon(R.drawable.notif);
			notif.setTicker(message.getString("msg"));
			notif.setAutoCancel(true);
			notif.setWhen(System.currentTimeMillis());
			
			Intent push = new Intent();
			push.setClass(getContext(), Home.class);
			push.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// With request code 0 and the same intent, every notification gets the same
			// PendingIntent.
			PendingIntent pIntent = PendingIntent.getActivity(getContext(), 
					0, push, PendingIntent.FLAG_IMMUTABLE);
					
			notif.setContentTitle(getContext().getString(R.string.app_name));
			notif.setContentText(message.getString("msg"));
			notif.setContentIntent(pIntent);
			// Android 8 shows a notification only on a channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Creating the channel again with the same id keeps the existing one, so doing it
				// on every push is fine.
				getNotificationManager().createNotificationChannel(new NotificationChannel("push",
						getContext().getString(R.string.home_notif_channel), NotificationManager.IMPORTANCE_DEFAULT));
				notif.setChannelId("push");
			}
			
			getNotificationManager().notify(NOTIFY_ID, notif.build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
