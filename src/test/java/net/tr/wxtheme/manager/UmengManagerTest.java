/*
 * Builds the Splash screen and checks log output under two tags: one written when the start checks
 * for an update, and one written when the ad is tapped.
 */
package net.tr.wxtheme.manager;

import static org.junit.Assert.assertTrue;

import net.tr.wxtheme.R;
import net.tr.wxtheme.ui.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** JOBS.md O1: the start checks for an update, and a screen's event (the splash ad tap) reaches Umeng. */
@RunWith(RobolectricTestRunner.class)
public class UmengManagerTest {

	@Test
	public void startChecksForUpdateAndTheAdTapIsCounted() {
		// The splash ad parameter is set before Splash is built, so the screen has the URL that
		// the tap event logs as a map.
		OnlineParamsManager.get().setOpVal(OnlineParamsManager.KEY_SPLASH_AD, "{\"url\":\"http://ad.example/\"}");
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertTrue(logged("UmengUpdateAgent", "update check: no update"));

		splash.findViewById(R.id.iv_ad).performClick();
		assertTrue(logged("MobclickAgent", "TouchSplashAD {url=http://ad.example/}"));
	}

	/**
	 * Returns true when any log item under the tag has exactly the given message.
	 */
	static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (msg.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}
}
