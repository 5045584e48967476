/*
 * Drives the download-banner path from start to finish. clickBannerAndDownload builds an activity
 * holding a QD banner, waits for its display stat, taps the banner and confirms the dialog. Each
 * test then polls with AdStandIn.await until the download's notification, the server stats and the
 * started activities settle. The AdStandIn rule supplies the server whose ads the banner shows and
 * whose stat paths are counted, so each test adds its ad before the banner is built.
 */
package com.ko.game.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A download banner's APK is downloaded with a notification; downloaded, installed and actived stats follow. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own AdStandIn.
	 */
	@Rule
	public final AdStandIn ads = new AdStandIn();

	@Test
	public void downloadInstallAndActivate() throws Exception {
		// The ad id 21 is also the notification id read back below, so the download's notification
		// is looked up by ad id.
		ads.server.addAd(21, 2, "Game", "com.example.game", null, 0);
		Activity activity = clickBannerAndDownload();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The stat, the notification title and the installer start arrive independently, so all
		// three are polled together instead of being asserted one after another.
		AdStandIn.await(() -> ads.server.count("intercut/stat/downloaded") == 1
				&& "下载完成 Game.apk".equals(shadowOf(shadowOf(notifications).getNotification(21)).getContentTitle())
				&& shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("应用已经开始下载", ShadowToast.getTextOfLatestToast());
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The file the installer points at must hold the 4096 bytes the test expects to be served,
		// which shows the whole body was written.
		assertEquals(4096L, new File(installer.getData().getPath()).length());

		// the device installs and opens the app
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		// The test puts the installed package's component into a recent task, and then waits for
		// the activation report.
		task.baseIntent = new Intent().setComponent(AdStandIn.install("com.example.game"));
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Collections.singletonList(task));
		AdStandIn.await(() -> ads.server.count("intercut/stat/actived") == 1);
		// By the time activation is counted, the installed stat has gone out exactly once.
		assertEquals(1, ads.server.count("intercut/stat/installed"));
		assertNotNull(shadowOf(notifications).getNotification(21));
	}

	@Test
	public void cutOffDownloadIsClosed() throws Exception {
		// The download URL points at the cut-off server, so the body breaks off partway and the
		// download must fail.
		ads.server.addAd(22, 2, "Cut", "com.example.cut", "http://localhost:" + AdStandIn.cutOffServer() + "/cut.apk", 0);
		Activity activity = clickBannerAndDownload();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		AdStandIn.await(() -> "下载失败 Cut.apk".equals(shadowOf(shadowOf(notifications).getNotification(22)).getContentTitle()));
		// leftOpen checks that ApkDownloadThread holds no open stream on the half-written Cut.apk
		// after the failure.
		assertFalse(AdStandIn.leftOpen(ApkDownloadThread.class, "Cut.apk"));
		assertEquals(0, ads.server.count("intercut/stat/downloaded"));
	}

	/** Shows the banner, taps it and confirms the download dialog; gives the banner's activity. */
	private Activity clickBannerAndDownload() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QD banner = new QD(activity, null);
		activity.setContentView(banner);
		// Waiting for exactly one display stat keeps the tap from landing before the banner has
		// reported itself.
		AdStandIn.await(() -> ads.server.count("stat/displayed") == 1);

		// The tap opens a confirm dialog, and its positive button starts the download that the
		// callers then poll for.
		banner.adView.performClick();
		AdStandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return activity;
	}
}
