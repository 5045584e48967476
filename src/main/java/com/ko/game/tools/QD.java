/*
 * Banner view that loads ads on worker threads and shows them on the main thread. The constructor
 * clears the shared MiApiConnect list and queue, then starts AdListLoader. showAd picks a queued
 * ad by index, and displayAd parses a single ad from a server answer. Both end in show, which
 * fetches the picture on the calling thread, then posts to the handler to set the image, click
 * listener and display report, and to arm a one-shot 30 s AdRefreshTask.
 */
package com.ko.game.tools;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * banner广告位：加载广告列表并按队列展示，定时刷新，点击打开页面或下载
 */
public final class QD extends FrameLayout {

	public interface DisplayAdListener {
		void getDisplayAdResponseFailed(String reason);
	}

	/**
	 * 30 000 ms: the delay from one ad being shown to the next refresh.
	 */
	private static final long REFRESH_INTERVAL = 30000L;
	DisplayAdListener listener;
	String baseParams;
	Context context;
	View adView;
	Timer refreshTimer;
	/**
	 * Bound to the thread that builds the view, normally the main thread, so show's posted work
	 * touches the views there.
	 */
	private final Handler handler = new Handler();

	public QD(Context context, DisplayAdListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		MiApiConnect.ctx = context.getApplicationContext();
		this.baseParams = Bota.getBaseParams();
		this.adView = new ImageView(context);
		addView(this.adView);
		MiApiConnect connect = MiApiConnect.getMiapiConnectInstance();
		// The list and queue are process-wide, so a new QD drops the ads another instance loaded.
		connect.getBannerAds().clear();
		connect.setBannerQueue(new JSONArray());
		// The constructor returns at once; loading continues on this thread.
		new Thread(new AdListLoader(this)).start();
	}

	/**
	 * Replaces the failure listener before the reload starts, so a failure is reported to the new
	 * one.
	 */
	void reloadAds(DisplayAdListener listener) {
		this.listener = listener;
		new Thread(new BannerAdLoader(this)).start();
	}

	int nextAdIndex() {
		MiApiConnect connect = MiApiConnect.getMiapiConnectInstance();
		int count = connect.bannerQueue.length();
		// Cycles through the queue: with 3 entries and prevQueueIndex 2, (2+1) % 3 gives 0. An
		// empty queue gives 0, and showAd then finds no ad.
		return count == 0 ? 0 : (connect.prevQueueIndex + 1) % count;
	}

	void showAd(int queueIndex, int adNum) {
		MiApiConnect connect = MiApiConnect.getMiapiConnectInstance();
		// An index outside the queue gives -1, which matches no ad's adIdValue.
		int adId = connect.bannerQueue.optInt(queueIndex, -1);
		for (AdInfo ad : connect.getBannerAds()) {
			if (ad.adIdValue == adId) {
				show(ad, new AdClickListener(this, ad.adId, ad.trackId, ad.clickEvent, ad.targetUrl, ad.appName, ad.packageName),
						new DisplayStatWithPrevReporter(this, ad.adId, ad.trackId, adNum));
				return;
			}
		}
		// Reached when the queue id matches no loaded ad, including an empty list.
		this.listener.getDisplayAdResponseFailed("No ad to display.");
	}

	static boolean displayAd(QD qd, String response) {
		try {
			JSONObject resultJSON = new JSONObject(response);
			if (!resultJSON.getString("state").equalsIgnoreCase("success")) {
				return false;
			}
			// "data" is itself a JSON text inside a string, so it is parsed a second time.
			JSONObject adJson = new JSONObject(resultJSON.getString("data"));
			AdInfo ad = new AdInfo();
			// Prefixing "" turns a numeric id into its string form, for example 42 becomes "42".
			ad.adId = "" + adJson.get("ad_id");
			ad.trackId = "" + adJson.get("track_id");
			ad.targetUrl = adJson.getString("target_url");
			ad.appName = adJson.getString("app_name");
			ad.packageName = adJson.getString("package_name");
			ad.pictureUrl = adJson.getString("picture_url");
			ad.clickEvent = adJson.getInt("click_event");
			qd.show(ad, new BannerTapListener(qd, ad.adId, ad.trackId, ad.clickEvent, ad.targetUrl, ad.appName, ad.packageName),
					new DisplayStatReporter(qd, ad.adId, ad.trackId));
			return true;
		} catch (JSONException e) {
			// A missing key, a wrong type or text that is not JSON all end here as false.
			return false;
		}
	}

	/** 在加载线程里取图片，然后在主线程展示、上报展示事件并定时刷新 */
	private void show(AdInfo ad, final View.OnClickListener clickListener, final Runnable displayStat) {
		// Stays null if the picture can't be fetched, so setImageBitmap(null) clears the old
		// picture and the ad stays clickable.
		Bitmap picture = null;
		try {
			// The download blocks, so show must be called from a loader thread, never the main
			// thread.
			InputStream inputStream = new URL(ad.pictureUrl).openStream();
			picture = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
		}
		final Bitmap bitmap = picture;
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				((ImageView) adView).setImageBitmap(bitmap);
				adView.setOnClickListener(clickListener);
				// The display report runs on its own thread, because its request blocks.
				new Thread(displayStat).start();
				// Every show creates a new Timer for the next refresh, so the cycle continues from
				// ad to ad.
				refreshTimer = new Timer();
				refreshTimer.schedule(new AdRefreshTask(QD.this), REFRESH_INTERVAL);
			}
		});
	}

	void showConfirmDialog(String url, String appName, String adId, String trackId, String packageName) {
		new AlertDialog.Builder(this.context).setTitle(appName).setMessage("是否下载" + appName + "?")
				.setPositiveButton("下载", new ConfirmDialogClickListener(this, adId, trackId, packageName, url, appName))
				.setNegativeButton("取消", new DialogCancelListener(this)).show();
	}

	static void startDownload(QD qd, String adId, String trackId, String packageName, String downloadUrl, String appName) {
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		PendingIntent pendingIntent = PendingIntent.getActivity(qd.context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		// Integer.valueOf throws NumberFormatException when adId is not a plain integer, so no
		// download starts.
		new ApkDownloadThread(qd.context, downloadUrl, Integer.valueOf(adId), appName, packageName, trackId, notification, pendingIntent).start();
	}
}
