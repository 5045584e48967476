/*
 * Checks the Splash start screen: the ad from the online params with its 3-second countdown, the
 * sign-up on first start, and which screen each deep link opens. The main looper's clock is moved
 * by hand with idle(), and next() takes the started intents one by one, so a null afterwards
 * proves nothing else was started. Each test starts with the params loaded, and drops pending
 * requests afterwards so no answer spills into the next test.
 */
package net.tr.wxtheme.ui;

import static net.tr.wxtheme.StartLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.R;
import net.tr.wxtheme.api.Requests;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.ui.lock.LockHome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the splash ad of the online params with its countdown, and the deep links. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void onlineParams() throws Exception {
		LocalServer.start();
		WXAPIHelper.get().onlineParamsSync();
		// Splash shows the ad only when the params hold one, so the sync must be done first.
		waitFor(() -> OnlineParamsManager.get().getSplash() != null);
	}

	@After
	public void dropPending() {
		// each start syncs the params and may sign up: their answers belong to this test alone
		Requests.dropPending();
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static Intent next(Splash splash) {
		// Robolectric removes each started intent as it is read, so a second call returns the next
		// one or null.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void adCountdownThenHome() throws Exception {
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		Splash splash = controller.get();
		TextView countDown = (TextView) splash.findViewById(R.id.tv_countdown);
		assertEquals("3", countDown.getText().toString());
		// A5: the first start signs up the new device user
		waitFor(() -> Env.get().isSignup());
		idle(1);
		assertEquals("2", countDown.getText().toString());
		// away and back: the countdown starts again, and Home opens once
		controller.pause().resume();
		idle(3);
		assertEquals(Home.class.getName(), next(splash).getComponent().getClassName());
		assertNull(next(splash));
		assertTrue(splash.isFinishing());

		// a tap on the ad opens Home with the ad's url at once
		splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.findViewById(R.id.iv_ad).performClick();
		Intent home = next(splash);
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		// LocalServer.start() returns the server's base URL here, so it can be used to build the
		// ad's expected URL.
		assertEquals(LocalServer.start() + "static/splash.png", home.getStringExtra("url"));
		idle(5);
		// A tap stops the countdown; five more seconds start nothing else.
		assertNull(next(splash));
	}

	@Test
	public void deepLinks() {
		// Each entry holds a URI, the screen it should open and, for a theme link, the expected
		// themeId; the null entry is a VIEW intent without data.
		Object[][] links = { { "wxtheme://theme/12", ThemeInfo.class, "12" }, { "wxtheme://home", Home.class },
				{ "wxtheme://vip", Vip.class }, { "wxtheme://money", Mission.class },
				{ "wxtheme://locus", LockHome.class }, { null, Home.class } };
		for (Object[] link : links) {
			Intent view = new Intent(Intent.ACTION_VIEW, link[0] == null ? null : Uri.parse((String) link[0]));
			Splash splash = Robolectric.buildActivity(Splash.class, view).setup().get();
			idle(3);
			Intent started = next(splash);
			assertEquals(((Class<?>) link[1]).getName(), started.getComponent().getClassName());
			// a VIEW intent without data opens Home as a plain start
			assertEquals(link[0] == null ? null : Intent.ACTION_VIEW, started.getAction());
			assertEquals(link.length > 2 ? link[2] : null, started.getStringExtra("themeId"));
		}
	}
}
