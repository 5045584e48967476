/*
 * Downloads an advertised APK on a background thread and saves it to external storage, or to the
 * app files directory when none is mounted. It then launches the system installer and starts
 * install tracking. ProgressTask samples the progress field every second and sends it to
 * ProgressHandler to refresh the notification. Reaching 100 makes ProgressTask post the finished
 * message, and failures post message 2 directly. The install flag and timestamps written to the
 * stores are later read by ActivationPoller and InstallWatchTask.
 */
package com.ko.game.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载apk并安装
 *
 */
public final class ApkDownloadThread extends Thread {

	/**
	 * Created only when the package is not yet installed after the installer starts; it runs
	 * InstallWatchTask first after 10 s, then every 20 s.
	 */
	private Timer installTimer;
	Timer progressTimer = new Timer();
	/**
	 * Flipped by ProgressTask on every tick to alternate the dot suffix.
	 */
	boolean dotToggle = true;
	/**
	 * Both handlers bind to the Looper of the thread that builds this object, so construction must
	 * happen on a Looper thread; run() then posts to them from the download thread.
	 */
	Handler handler = new Handler();
	Handler progressHandler = new ProgressHandler(this);
	/**
	 * Chosen once in the constructor; the same path is rebuilt for the installer intent here and
	 * in ProgressHandler, so it must not change afterwards.
	 */
	String saveDir = "";
	final Runnable startTask = new DownloadStartRunnable(this);
	private String downloadUrl;
	String adIdText;
	private String baseParams;
	/**
	 * Percentage from 0 to 100, written by the download loop and read from the timer thread by
	 * ProgressTask.
	 */
	int progress = 0;
	private InstallTracker installTracker;
	String appName;
	private String packageName;
	Context context;
	private String trackId;
	Notification notification;
	PendingIntent pendingIntent;
	private Notification prepareNotification;
	private PendingIntent preparePendingIntent;
	NotificationManager notificationManager;

	public ApkDownloadThread(Context context, String downloadUrl, int adId, String appName, String packageName, String trackId, Notification notification, PendingIntent pendingIntent)
	{
	    this.downloadUrl = downloadUrl;
	    // Kept as text for the stat requests and parsed back to int as the notification id, so
	    // every notice about this download replaces the previous one.
	    this.adIdText = String.valueOf(adId);
	    this.baseParams = Bota.getBaseParams();
	    this.progress = 0;
	    this.installTracker = new InstallTracker();
	    this.appName = appName;
	    this.packageName = packageName;
	    this.context = context;
	    this.trackId = trackId;
	    this.notification = notification;
	    this.pendingIntent = pendingIntent;
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    {
	      this.saveDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	    }
	    else
	    {
	      this.saveDir = this.context.getFilesDir().getPath();
	    }
	    this.prepareNotification = new Notification();
	    this.prepareNotification.icon = android.R.drawable.stat_sys_download_done;
	    this.prepareNotification.tickerText = "\u4e0b\u8f7d";
	    Intent localIntent = new Intent();
	    localIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    this.preparePendingIntent = PendingIntent.getActivity(this.context, 0, localIntent, 0);
	    this.notificationManager = ((NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE));
	    this.prepareNotification.setLatestEventInfo(this.context, "\u51c6\u5907\u4e0b\u8f7d", "\u63a5\u6536\u6570\u636e\u4e2d,\u5373\u5c06\u4e0b\u8f7d" + this.appName, this.preparePendingIntent);
	    // The preparing notice is shown as soon as the object is built, before run() starts.
	    this.notificationManager.notify(Integer.valueOf(this.adIdText).intValue(), this.prepareNotification);
	}

	@Override
	public final void run() {
		// The timer samples progress at once and then every 1000 ms for the whole download.
		this.handler.post(this.startTask);
		this.progressTimer.schedule(new ProgressTask(this), 0L, 1000L);
		PrefsStore appStats = new PrefsStore(this.context, "miapiAppStats");
		// Marks the app as started and records the start time, both keyed by app name.
		appStats.put("" + this.appName, 1);
		appStats.put(this.appName + "dStart", Long.valueOf(System.currentTimeMillis()));
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(this.downloadUrl);
		FileOutputStream outputStream = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// A non-200 status goes to the IOException branch, which stops the progress timer and
			// shows the failure notice.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("download failed: " + httpResponse.getStatusLine());
			}
			HttpEntity httpEntity = httpResponse.getEntity();
			long contentLength = httpEntity.getContentLength();
			InputStream inputStream = httpEntity.getContent();
			if (inputStream != null) {
				// The target is saveDir/appName.apk, the same path the installer intent uses
				// below.
				File file = new File((new StringBuilder(String.valueOf(this.saveDir))).append(File.separator).append(this.appName).append(".apk").toString());
				if (!file.exists()) {
					new File(this.context.getFilesDir().getPath()).mkdirs();
				}
				// 创建同名的内部文件（targetSdk 24起不再允许全局可读写模式）
				this.context.openFileOutput((new StringBuilder(String.valueOf(this.appName))).append(".apk").toString(), Context.MODE_APPEND).close();
				outputStream = new FileOutputStream(file);
				// Progress is computed only when the server gives a length, e.g. 512000 of 2048000
				// bytes gives 100F*512000/2048000 = 25. The float multiply keeps the fraction
				// until the cast, and with an unknown length of -1 progress stays 0.
				byte[] buffer = new byte[1024];
				int total = 0;
				while (true) {
					int read = inputStream.read(buffer);
					if (read == -1) {
						break;
					}
					outputStream.write(buffer, 0, read);
					total += read;
					if (contentLength > 0L) {
						this.progress = (int) (100F * total / contentLength);
					}
				}
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
			// Forcing 100 here is what makes ProgressTask stop and post the completed message,
			// even when the length was unknown; the next line records the ad id under the package
			// name.
			this.progress = 100;
			(new PrefsHelper(this.context, "miapipopid")).put("pop" + this.packageName, this.adIdText);
			// The downloaded stat is sent synchronously, and its result and any exception are
			// ignored, so a stat failure never blocks the install.
			try {
				HttpHelper.get("http://intercut.adservice.example/api/sdk/intercut/stat/downloaded?",
						(new StringBuilder(String.valueOf(this.baseParams))).append("&ad_id=").append(this.adIdText)
								.append("&track_id=").append(this.trackId).append("&from=intercut").toString());
			} catch (Exception exception) {
			}
			PrefsStore finishStats = new PrefsStore(this.context, "miapiAppStats");
			// The finish time is stored twice, once keyed by app name and once by package name.
			finishStats.put("po" + this.appName + "dFinishTime", Long.valueOf(System.currentTimeMillis()));
			finishStats.put("po" + this.packageName + "dFinishTime", Long.valueOf(System.currentTimeMillis()));
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(this.saveDir + File.separator + this.appName + ".apk")), "application/vnd.android.package-archive");
			// Hands the file to the system package installer, where the user finishes the install.
			this.context.startActivity(intent);
			// An already present package is reported at once; otherwise InstallWatchTask polls
			// until it appears.
			if (InstallTracker.isInstalled(this.context, this.packageName)) {
				InstallTracker.reportInstalled(this.adIdText, this.trackId);
			} else {
				this.installTimer = new Timer();
				this.installTimer.schedule(new InstallWatchTask(this.context, this.appName, this.adIdText, this.trackId, this.installTimer, this.packageName), 10000L, 20000L);
			}
			// Sets the flag that ActivationPoller requires to equal 1 before it reports
			// activation.
			new PrefsStore(this.context, "miapiads").put("in" + this.packageName, 1);
		} catch (ClientProtocolException e) {
			// Cancelling first keeps later progress ticks from overwriting the failure notice.
			this.progressTimer.cancel();
			this.progressHandler.sendEmptyMessage(2);
		} catch (IOException e) {
			Log.i("IOException","qdap IOExceptiona upgrading");
			this.progressTimer.cancel();
			this.progressHandler.sendEmptyMessage(2);
		} finally {
			// Runs on every path. On success close() is reached a second time, which
			// FileOutputStream tolerates.
			httpClient.getConnectionManager().shutdown();
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
}
