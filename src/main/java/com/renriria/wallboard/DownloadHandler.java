/*
 * Handler owned by a DownloadThread that turns numbered messages into updates of the thread's
 * download notification, keyed by the ad id so each ad keeps one notification. Message 0 shows
 * progress, 1 shows completion and points the notification at the downloaded APK in the package
 * installer, and 2 shows failure; other values are ignored. It reads the owner's fields directly,
 * so those must be set before messages arrive.
 */
package com.renriria.wallboard;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class DownloadHandler extends Handler
{
  final DownloadThread owner;

  DownloadHandler(DownloadThread downloadThread)
  {
    this.owner = downloadThread;
  }

  @Override
  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    switch (message.what)
    {
    case 0:
      this.owner.notification.setLatestEventInfo(this.owner.context, "正在下载 " + this.owner.appName, "下载已经完成:" + this.owner.progress + "%", this.owner.pendingIntent);

      // adId is held as a String, and Integer.valueOf throws NumberFormatException if it is not
      // numeric.
      this.owner.notificationManager.notify(Integer.valueOf(this.owner.adId).intValue(), this.owner.notification);
      return;
    case 1:
      Intent intent = new Intent();

      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      intent.setAction(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.fromFile(new File(this.owner.storageDir + File.separator + this.owner.appName + ".apk")), "application/vnd.android.package-archive");

      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      // The new PendingIntent is kept on the owner, so later notifications for this download open
      // the installer too.
      this.owner.pendingIntent = PendingIntent.getActivity(this.owner.context, 0, intent, 0);
      this.owner.notification.setLatestEventInfo(this.owner.context, "下载完成 " + this.owner.appName + ".apk", "下载已经完成:" + this.owner.progress + "%", this.owner.pendingIntent);
      this.owner.notificationManager.notify(Integer.valueOf(this.owner.adId).intValue(), this.owner.notification);
      return;
    case 2:
      // Failure keeps the current PendingIntent and shows the last progress value reached.
      this.owner.notification.setLatestEventInfo(this.owner.context, "下载失败 " + this.owner.appName + ".apk", "下载已经完成:" + this.owner.progress + "%", this.owner.pendingIntent);
      this.owner.notificationManager.notify(Integer.valueOf(this.owner.adId).intValue(), this.owner.notification);
    }
  }
}
