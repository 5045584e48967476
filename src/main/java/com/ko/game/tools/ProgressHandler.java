/*
 * Updates the download notification on the Looper thread this handler is bound to, driven by
 * ProgressTask and ApkDownloadThread. Message 0 refreshes progress, 1 marks completion and 2 marks
 * failure. All three reuse the owner's Notification object and post it under the ad id, so each
 * update replaces the last.
 */
package com.ko.game.tools;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class ProgressHandler extends Handler {
	final ApkDownloadThread owner;

	ProgressHandler(final ApkDownloadThread owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		// The dot string ProgressTask puts in obj is ignored; the text reads owner.progress
		// directly.
		case 0:
			owner.notification.setLatestEventInfo(owner.context, "\u6b63\u5728\u4e0b\u8f7d " + owner.appName + ".apk", "\u4e0b\u8f7d\u5df2\u7ecf\u5b8c\u6210:" + owner.progress + "%", owner.pendingIntent);
			owner.notificationManager.notify(Integer.valueOf(owner.adIdText).intValue(), owner.notification);
			break;
		case 1: {
			// The completed notice opens the installer for the same saveDir/appName.apk path
			// ApkDownloadThread writes. Its new PendingIntent replaces the owner's, so any later
			// update uses it too.
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(owner.saveDir + File.separator + owner.appName + ".apk")), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			owner.pendingIntent = PendingIntent.getActivity(owner.context, 0, intent, 0);
			owner.notification.setLatestEventInfo(owner.context, "\u4e0b\u8f7d\u5b8c\u6210 " + owner.appName + ".apk", "\u4e0b\u8f7d\u5df2\u7ecf\u5b8c\u6210:" + owner.progress + "%", owner.pendingIntent);
			owner.notificationManager.notify(Integer.valueOf(owner.adIdText).intValue(), owner.notification);
			break;
		}
		// The failure text keeps the last progress value, e.g. 37 if the transfer stopped at 37
		// percent.
		case 2:
			owner.notification.setLatestEventInfo(owner.context, "\u4e0b\u8f7d\u5931\u8d25 " + owner.appName + ".apk", "\u4e0b\u8f7d\u5df2\u7ecf\u5b8c\u6210:" + owner.progress + "%", owner.pendingIntent);
			owner.notificationManager.notify(Integer.valueOf(owner.adIdText).intValue(), owner.notification);
			break;
		default:
			break;
		}
	}
}
