/*
 * Follows one QD from creation to the offer wall against a local AdServer. Each step waits on the
 * server's request counters rather than on time. Only one ad is added, so both the list load and
 * the refresh show it. The refresh runs AdRefreshTask directly. The tap is checked through the
 * Intent it started, then by building MiApiActivity from that Intent and reading the URL its
 * WebView loaded.
 */
package com.ko.game.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad SDK's start (README "Ad SDK example"): an app shows a banner through QD, the user taps it and the
 * offer wall opens. The ad servers are the stand-in in stubs/stub/adserver, reached through the HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExampleTest {
	@Rule
	public final AdStandIn ads = new AdStandIn();

	@Test
	public void showBannerTapItAndOpenTheOfferWall() throws Exception {
		// The last argument is the URL the wall page must load at the end.
		ads.server.addAd(11, 1, "Wall", "com.example.wall", "http://ads.example/wall", 0);
		final List<String> failures = new ArrayList<String>();

		// the caller's part: put a QD banner into an Activity
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QD banner = new QD(activity, new QD.DisplayAdListener() {
			@Override
			public void getDisplayAdResponseFailed(String reason) {
				failures.add(reason);
			}
		});
		activity.setContentView(banner);

		// the banner list is loaded, the first ad shown and its display reported
		AdStandIn.await(() -> ads.server.count("stat/displayed") == 1);
		assertEquals(1, ads.server.count("ad/gets"));
		// A non-null drawable on adView shows that the ad image was set.
		assertNotNull(((ImageView) banner.adView).getDrawable());
		assertTrue(failures.isEmpty());

		// its refresh timer (30 s) brings one ad from the server; run its task now
		new AdRefreshTask(banner).run();
		AdStandIn.await(() -> ads.server.count("stat/displayed") == 2);
		assertEquals(1, ads.server.count("ad/get"));

		// a tap reports the click and opens the offer wall page
		banner.adView.performClick();
		AdStandIn.await(() -> ads.server.count("stat/clicked") == 1);
		// Robolectric records a started activity without launching it, so the page is built from
		// this Intent.
		Intent wall = shadowOf(activity).getNextStartedActivity();
		assertEquals(MiApiActivity.class.getName(), wall.getComponent().getClassName());
		MiApiActivity page = Robolectric.buildActivity(MiApiActivity.class, wall).setup().get();
		// The WebView is looked up as the first child of the content frame.
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://ads.example/wall", shadowOf(webView).getLastLoadedUrl());
	}
}
