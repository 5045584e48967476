/*
 * Walks one offer-wall ad through its states by calling AdActionHandler.handleAdAction with the
 * JSON the page would send. It seeds or clears the miapiAppStats preferences to set the starting
 * state. After each click it polls for toasts, notifications, server stats and the WebView's last
 * loaded URL, which is where the handler reports the ad's state back to the page. The failure test
 * feeds URLs that answer 404 or break off, then checks that no installer opens, no downloaded stat
 * goes out and the download thread closes its file.
 */
package com.renriria.wallboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ko.game.tools.AdStandIn;
import com.ko.game.tools.MiApiActivity;
import com.ko.game.tools.MiApiNotifier;
import com.ko.game.tools.QmOs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Offer-wall clicks (the page calls AdActionHandler.handleAdAction) for an app in each state; the
 * notifier a caller hands to QmOs gets the reward. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	@Rule
	public final AdStandIn ads = new AdStandIn();

	@Test
	public void clickWhenDownloadingNotDownloadedDownloadedAndInstalled() throws Exception {
		// The last argument, 30, is the amount the notifier is awaited to receive once the app is
		// activated.
		ads.server.addAd(31, 2, "Wall", "com.example.wallapp", null, 30);
		final List<Integer> points = new CopyOnWriteArrayList<Integer>();
		// The QmOs instance is not kept; it is made so that this notifier is in place before the
		// clicks.
		new QmOs(RuntimeEnvironment.getApplication(), new MiApiNotifier() {
			@Override
			public void getUpdatePoints(int point) {
				points.add(point);
			}

			@Override
			public void getUpdatePointsFailed(String reason) {
			}
		});
		MiApiActivity wall = Robolectric.buildActivity(MiApiActivity.class, new Intent().putExtra("includeUrl", "http://ads.example/wall")).setup().get();
		// The wall's content view holds the WebView as its first child; its shadow records the
		// URLs loaded into it, read below for the state updates.
		final ShadowWebView page = shadowOf((WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0));
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// ad_id 31 ties this click to the ad added above, to notification 31 and to the
		// updateState(31, ...) calls.
		String click = "{\"ad_id\":\"31\",\"app_name\":\"Wall\",\"package_name\":\"com.example.wallapp\",\"download_url\":\""
				+ ads.server.apkUrl(31) + "\",\"tips_text\":\"打开Wall\",\"track_id\":\"t31\"}";

		// downloading, as a DownloadThread leaves it at its start: no second download
		app.getSharedPreferences("miapiAppStats", 0).edit().putInt("Wall", 1).putLong("WalldStart", System.currentTimeMillis()).commit();
		// With state 1 and a fresh start time stored for Wall, the handler treats a download as
		// running, so it only toasts and starts nothing.
		AdActionHandler.handleAdAction(click);
		AdStandIn.await(() -> "下载中,不需要重复点击".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowApp.getNextStartedActivity());

		// not downloaded: the APK downloads with a notification, the page shows state 2, the installer opens
		app.getSharedPreferences("miapiAppStats", 0).edit().clear().commit();
		// The preferences were cleared just before, so this click starts a new download.
		AdActionHandler.handleAdAction(click);
		AdStandIn.await(() -> ads.server.count("wallboard/stat/downloaded") == 1
				&& "下载完成 Wall.apk".equals(shadowOf(shadowOf(notifications).getNotification(31)).getContentTitle()));
		// The handler reports state 2 to the page by loading a javascript: URL into the WebView.
		assertEquals("javascript:updateState(31, 2)", page.getLastLoadedUrl());
		assertEquals("application/vnd.android.package-archive", shadowApp.getNextStartedActivity().getType());

		// downloaded: the installer opens again; once the device installs the app, the installed stat goes out
		AdActionHandler.handleAdAction(click);
		// With the APK already on disk, this click opens the installer again.
		assertEquals("application/vnd.android.package-archive", shadowApp.getNextStartedActivity().getType());
		AdStandIn.install("com.example.wallapp");
		// The installed count is checked as at least one, and the page must have received state 1
		// by then.
		AdStandIn.await(() -> ads.server.count("wallboard/stat/installed") >= 1 && "javascript:updateState(31, 1)".equals(page.getLastLoadedUrl()));

		// installed: tip, the app starts, activation is reported, its points reach the caller's notifier
		AdActionHandler.handleAdAction(click);
		// Waiting for 30 in the notifier also waits for activation, since the reward follows from
		// it.
		AdStandIn.await(() -> points.contains(30));
		assertEquals("打开Wall", ShadowToast.getTextOfLatestToast());
		assertEquals("com.example.wallapp", shadowApp.getNextStartedActivity().getComponent().getPackageName());
		assertEquals(1, ads.server.count("wallboard/stat/actived"));
	}

	@Test
	public void failedDownloads() throws Exception {
		// A wall activity is set up first, as in the other test, before the clicks go through the
		// static handler.
		Robolectric.buildActivity(MiApiActivity.class, new Intent().putExtra("includeUrl", "http://ads.example/wall")).setup();
		final Application app = RuntimeEnvironment.getApplication();
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the server has no such file and answers 404
		AdActionHandler.handleAdAction("{\"ad_id\":\"32\",\"app_name\":\"Gone\",\"package_name\":\"com.example.gone\",\"download_url\":\"http://localhost:"
				+ ads.server.port() + "/gone.apk\",\"tips_text\":\"\",\"track_id\":\"t32\"}");
		// Polls for either outcome, so an installer that opens also ends the wait and is then
		// caught by the next assertion.
		AdStandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null
				|| "下载失败 Gone.apk".equals(shadowOf(shadowOf(notifications).getNotification(32)).getContentTitle()));
		assertNull(shadowOf(app).getNextStartedActivity());
		// A 404 answer must not count as a download.
		assertEquals(0, ads.server.count("wallboard/stat/downloaded"));

		// the download breaks off after 10 bytes: the half-written file is closed
		AdActionHandler.handleAdAction("{\"ad_id\":\"33\",\"app_name\":\"Cut\",\"package_name\":\"com.example.cut\",\"download_url\":\"http://localhost:"
				+ AdStandIn.cutOffServer() + "/cut.apk\",\"tips_text\":\"\",\"track_id\":\"t33\"}");
		AdStandIn.await(() -> "下载失败 Cut.apk".equals(shadowOf(shadowOf(notifications).getNotification(33)).getContentTitle()));
		// leftOpen takes the thread class and the file name, so here it checks DownloadThread,
		// while the banner test checks ApkDownloadThread.
		assertFalse(AdStandIn.leftOpen(DownloadThread.class, "Cut.apk"));
	}
}
