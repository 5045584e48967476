/*
 * Downloads an advertised APK on its own thread, shows progress in a notification, and then drives
 * the install flow. The constructor picks the storage directory and posts a "preparing"
 * notification. run() records the start in "miapiAppStats", streams the response to
 * "<storageDir>/<appName>.apk", reports the download, opens the installer and sets the
 * "in<package>" flag. It then either reports the install at once or schedules InstallPollTask. The
 * stats values 1, 2 and 0, plus the "dStart" and "dFinishTime" times, are what AdActionHandler
 * reads to decide whether to restart a download.
 */
package com.renriria.wallboard;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ko.game.tools.Bota;
import com.ko.game.tools.HttpHelper;
import com.ko.game.tools.MiApiActivity;
import com.ko.game.tools.MiApiConnect;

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
import org.json.JSONObject;

public final class DownloadThread extends Thread {
	/**
	 * Runs ProgressUpdateTask once a second from the start of run(); the failure paths cancel it.
	 */
	Timer progressTimer = new Timer();
	boolean isDestory = true;

	private String downloadUrl = "";
	String adId = "";

	/**
	 * Both Handlers bind to the Looper of the thread that constructs this object, so construction
	 * needs a thread with a Looper, and their work runs there rather than on the download thread.
	 */
	Handler messagehandler = new Handler();

	/**
	 * Percentage from 0 to 100 written by the download loop; these fields are package-private
	 * because DownloadHandler, DownloadToastTask and the timer tasks read them.
	 */
	int progress;
	String appName = "";
	Context context = null;
	Notification notification;

	NotificationManager notificationManager;
	PendingIntent pendingIntent;
	Handler handler = new DownloadHandler(this);
	final Runnable toastTask = new DownloadToastTask(this);
	String baseParams;

	private Timer timer;
	private String trackId;
	private String packageName;
	String storageDir = "";

	public DownloadThread(String url, int adId, final String appName, String packageName, String trackId) {
		this.downloadUrl = url;
		this.adId = String.valueOf(adId);
		baseParams = Bota.getBaseParams();

		progress = 0;
		this.appName = appName;
		this.packageName = packageName;

		context = MiApiConnect.ctx;
		this.trackId = trackId;
		String status = Environment.getExternalStorageState();
		// External storage is used when mounted; otherwise the app's private files directory.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			storageDir = context.getFilesDir().getPath();
		}
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.tickerText = "下载";
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		pendingIntent = PendingIntent.getActivity(this.context, 0, i, PendingIntent.FLAG_ONE_SHOT);
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.setLatestEventInfo(this.context, "准备下载", "接收数据中,即将下载 " + appName, pendingIntent);
		// The notification id is the numeric ad id, so DownloadHandler's later updates replace
		// this notification instead of adding new ones.
		notificationManager.notify(Integer.valueOf(this.adId).intValue(), notification);
	}

	/**
	 * Compares canonical paths, so a name containing ".." or a symlink that resolves outside dir
	 * is rejected. The added separator stops "/data/x" from matching a file in "/data/xy".
	 */
	private static boolean isInsideDirectory(File file, String dir) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}

	@Override
	public final void run() {
		messagehandler.post(toastTask);
		progressTimer.schedule(new ProgressUpdateTask(this), 0L, 1000L);
		PrefsStore statsPrefs = new PrefsStore(this.context, "miapiAppStats");
		// Stats value 1 marks a download in progress; success later writes 2 and failure writes 0.
		statsPrefs.put( ""+ this.appName, 1);
		long startTime = System.currentTimeMillis();
		statsPrefs.put(this.appName + "dStart", Long.valueOf(startTime));
		HttpClient localHttpClient = new DefaultHttpClient();
		HttpGet localHttpGet = new HttpGet(this.downloadUrl);
		FileOutputStream localFileOutputStream = null;
		try {

			HttpResponse localHttpResponse = localHttpClient.execute(localHttpGet);
			// Any status other than 200 becomes an IOException, so it takes the same failure path
			// as a network error.
			if (localHttpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("download failed: " + localHttpResponse.getStatusLine());
			}

			HttpEntity localHttpEntity = localHttpResponse.getEntity();

			// A negative length means the size is unknown; progress then stays 0 during the loop
			// and jumps to 100 afterwards.
			long contentLength = localHttpEntity.getContentLength();

			InputStream inputStream = localHttpEntity.getContent();

			if (inputStream != null) {
				File apkFile = new File(storageDir + File.separator + appName + ".apk");
				if (!isInsideDirectory(apkFile, storageDir)) {
					throw new IOException("invalid file name: " + appName);
				}
				if (!apkFile.exists()) {
					File folder = new File(context.getFilesDir().getPath());
					folder.mkdirs();
				}
				// Creates, or opens in append mode, "<appName>.apk" in the app's private files
				// directory and closes it at once; the downloaded bytes go to apkFile below.
				context.openFileOutput(this.appName + ".apk", Context.MODE_APPEND).close();

				localFileOutputStream = new FileOutputStream(apkFile);

				int i = 0;
				int k = 0;

				byte[] bytes = new byte[1024];
				while ((i = inputStream.read(bytes)) != -1) {
					localFileOutputStream.write(bytes, 0, i);

					k += i;
					if (contentLength > 0L) {
						// Float arithmetic avoids int overflow of 100 * k on large files; for
						// example, 512000 of 1024000 bytes gives 50.
						this.progress = ((int) (100.0F * k / contentLength));
					}

				}
				inputStream.close();

			}

			localFileOutputStream.flush();
			if (localFileOutputStream != null) {
				localFileOutputStream.close();
			}

			// Set to 100 once the stream ends, whatever contentLength was.
			this.progress = 100;

			PrefsStore downloadedPrefs = new PrefsStore(this.context, "miapiAppStats");

			downloadedPrefs.put(""+this.appName, 2);
			
			Message downloadedMessage = new Message();
			downloadedMessage.what = 0;

			downloadedMessage.obj=("javascript:updateState(" +this.adId+ ", 2)");
			MiApiActivity.updatestate.sendMessage(downloadedMessage);

			// A failed download report is only printed, so it never turns a finished download into
			// a failure.
			try {
				HttpHelper
						.request("http://ads.example/api/sdk/wallboard/stat/downloaded?", this.baseParams + "&ad_id=" + this.adId + "&track_id=" + trackId + "&from=wallboard&");
			} catch (Exception localException1) {
				localException1.printStackTrace();
			}

			PrefsStore finishPrefs = new PrefsStore(this.context, "miapiAppStats");
			long finishTime = System.currentTimeMillis();
			finishPrefs.put(this.appName + "dFinishTime",	Long.valueOf(finishTime));

			// The installer opens the file from AppUtils.getApkDirectory, so it is found only when
			// that names the same directory as storageDir.
			String fsPath = AppUtils.getApkDirectory(MiApiConnect.ctx);

			File file = new File(fsPath + File.separator + this.appName + ".apk");
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			MiApiConnect.ctx.startActivity(intent);

			PrefsStore adsPrefs = new PrefsStore(
					this.context, "miapiads");
			
			// "in<package>" = 1 is what ActivityCheckTask requires before it reports an
			// activation.
			adsPrefs.put("in" + this.packageName, 1);
			boolean installed = AppUtils.isInstalled(packageName, this.adId);
			timer = new Timer();
			if (installed) {
				PrefsStore installPrefs = new PrefsStore(
						this.context, "miapiinsan");
				String aninsKey = this.adId + "anins";
				String installReported = installPrefs.getString(aninsKey);

				Message installedMessage = new Message();
				installedMessage.what = 0;
				installedMessage.obj=("javascript:updateState(" +this.adId+ ", 1)");
				MiApiActivity.updatestate.sendMessage(installedMessage);

				// As in AdActionHandler, the install is reported only while "<adId>anins" is
				// unset, and "1" is stored after a success reply.
				if (installReported == null) {
					try {

						String response = HttpHelper.request("http://ads.example/api/sdk/wallboard/stat/installed?",this.baseParams+ "&ad_id=" + adId + "&track_id=" + trackId + "&");

						if (response != null) {
							JSONObject result = new JSONObject(response);
							String state = result.getString("state");
							JSONObject data = new JSONObject(
									result.getString("data"));
							data.getString("return_point");
							data.getInt("point");

							if (state.equalsIgnoreCase("success")) {

								PrefsStore installedPrefs = new PrefsStore(
										this.context, "miapiinsan");
								installedPrefs.put(adId + "anins", "1");
								PrefsStore installedPrefs2 = new PrefsStore(
										this.context, "miapiinsan");
								installedPrefs2.put(adId + "anins", "1");

							} else if (state.equalsIgnoreCase("error")) {

							}
						}

					} catch (Exception localException2) {
						Log.i("miapi", "通知安装时出现错误");
					}
				}

				else if (installReported.equalsIgnoreCase("1")) {
				}
				if (timer != null) {
					timer.cancel();
				}
			} else {
				// The first poll runs after 5 s, then every 20 s; InstallPollTask receives the
				// timer so it can cancel it.
				timer.schedule(
						new InstallPollTask(this,appName,packageName,adId,timer, trackId), 5000, 20000);
			}
		}

		catch (ClientProtocolException localClientProtocolException) {
			// ClientProtocolException is a subclass of IOException, so both catches do the same:
			// stop progress, mark the stats value 0 and send message 2 for the failure
			// notification.
			progressTimer.cancel();
			statsPrefs.put("" + this.appName, 0);
			handler.sendEmptyMessage(2);
		} catch (IOException localIOException) {
			Log.i("IOException", "IOExceptiona upgrading");
			progressTimer.cancel();
			statsPrefs.put("" + this.appName, 0);
			handler.sendEmptyMessage(2);
		} finally {
			// Runs on every path, so the client's connections are shut down and the file stream is
			// closed even after a failure; a second close after success is harmless.
			localHttpClient.getConnectionManager().shutdown();
			try {
				if (localFileOutputStream != null) {
					localFileOutputStream.close();
				}
			} catch (IOException localIOException) {
			}
		}
	}
}
