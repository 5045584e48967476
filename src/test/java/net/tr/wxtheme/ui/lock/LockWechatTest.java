/*
 * Runs the WeChat lock end to end under Robolectric. Each test starts the local server and signs
 * in. It then records foreground events in the shadow UsageStatsManager through toFront, moves
 * time on with Lock.idle, and uses lockOpened to check whether a LocusWechat screen was started.
 * The field lm is taken once per test, so the assertions read the state that the service, the lock
 * screen and the overlay window change through LocusManager.get().
 */
package net.tr.wxtheme.ui.lock;

import static net.tr.wxtheme.ui.lock.Lock.draw;
import static net.tr.wxtheme.ui.lock.Lock.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.service.LockService;
import net.tr.wxtheme.ui.window.LocusWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** JOBS.md L3: LockService sees WeChat come to the front, LocusManager decides, the lock asks. */
@RunWith(RobolectricTestRunner.class)
public class LockWechatTest {
	Application app = RuntimeEnvironment.getApplication();
	LocusManager lm;

	@Before
	public void signIn() throws Exception {
		LocalServer.start();
		Lock.signIn();
		lm = LocusManager.get();
	}

	/** The host's part: an app comes to the front; LockService looks once a second. */
	void toFront(String pkg) throws InterruptedException {
		// The event carries the wall-clock time. Sleeping 2 ms afterwards makes the next toFront
		// event strictly later, so events recorded in a row keep their order.
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
				.addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
		Thread.sleep(2);
		Lock.idle(1);
	}

	/** The lock screen that LocusManager opened since the last call, or null. */
	Intent lockOpened() {
		Intent next;
		// Drains the started-activity queue. Other intents are dropped, and once the first
		// LocusWechat intent is found, any later ones stay queued for the next call.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (LocusWechat.class.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	@Test
	public void wechatOpensBehindThePattern() throws Exception {
		Lock.setUp("0125", 0);
		Robolectric.buildService(LockService.class).create();
		// The push has to be in before WeChat comes to the front, because the lock screen is
		// checked for it right after it opens.
		Lock.waitFor(() -> !lm.getLocalSimulatePush().isEmpty());
		toFront("com.tencent.mm");
		LocusWechat lock = Robolectric.buildActivity(LocusWechat.class, lockOpened()).setup().get();
		View root = lock.findViewById(R.id.view_root);
		// the server's simulated push, shown once
		assertEquals("New themes", text(lock.getWindow().getDecorView(), R.id.tv_push_title));
		assertTrue(lm.getLocalSimulatePush().isEmpty());
		// Five wrong draws. The first four leave 4, 3, 2 and 1 tries in the message; the fifth,
		// with left at 0, starts the lockout checked below.
		for (int left = 4; left >= 0; left--) {
			draw(root, "0124");
			if (left > 0) {
				assertEquals(lock.getString(R.string.wx_locus_content, left), text(root, R.id.tv_locus_error));
			}
		}
		// five wrong patterns: a minute in which nothing can be drawn, counting down
		assertEquals(lock.getString(R.string.locus_lock_wait, 59), text(root, R.id.tv_locus_error));
		draw(root, "0125");
		assertFalse(lock.isFinishing());
		// At 58 seconds the lockout still holds. Two more, 60 in all, end it and hide the message,
		// so the right pattern then closes the lock.
		Lock.idle(58);
		assertTrue(lm.isLockError());
		Lock.idle(2);
		assertFalse(lm.isLockError());
		assertEquals(View.INVISIBLE, root.findViewById(R.id.tv_locus_error).getVisibility());
		draw(root, "0125");
		assertTrue(lock.isFinishing());
		assertEquals(1, lm.getWechatOpenTimes());
		// the lock itself in front changes nothing; WeChat again after the launcher locks again
		toFront(app.getPackageName());
		assertNull(lockOpened());
		toFront("com.android.launcher");
		toFront("com.tencent.mm");
		assertNotNull(lockOpened());
	}

	@Test
	public void modes() throws Exception {
		// With 60, WeChat reopened 30 s after leaving passes unlocked and counts as the second
		// opening; after 60 s away it is locked.
		Lock.setUp("0125", 60);
		Robolectric.buildService(LockService.class).create();
		toFront("com.tencent.mm");
		toFront("com.android.launcher");
		Lock.idle(30);
		toFront("com.tencent.mm");
		assertNull(lockOpened());
		assertEquals(2, lm.getWechatOpenTimes());
		toFront("com.android.launcher");
		Lock.idle(60);
		toFront("com.tencent.mm");
		assertNotNull(lockOpened());
		// the screen going off locks the next opening whatever the mode
		lm.onLocusComplete();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		toFront("com.tencent.mm");
		assertNotNull(lockOpened());
		// no mode chosen: never locked
		lm.onLocusComplete();
		lm.setLocusModeSec(-1);
		toFront("com.android.launcher");
		Lock.idle(120);
		toFront("com.tencent.mm");
		assertNull(lockOpened());
	}

	@Test
	public void overlayWindow() {
		Lock.setUp("0125", 0);
		// Resets LocusWindow's static singleton so get() is not handed a window left over from an
		// earlier test.
		ReflectionHelpers.setStaticField(LocusWindow.class, "mLocusWindow", null);
		LocusWindow window = LocusWindow.get();
		window.init(app);
		window.show();
		Lock.idle(0);
		View view = (View) ReflectionHelpers.getField(window, "view");
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) view.getLayoutParams()).type);
		draw(view, "0124");
		assertEquals(app.getString(R.string.wx_locus_content, 4), text(view, R.id.tv_locus_error));
		draw(view, "0125");
		// One second after the right pattern, the view has left its window and the opening is
		// counted once.
		Lock.idle(1);
		assertNull(view.getParent());
		assertEquals(1, lm.getWechatOpenTimes());
		// WeChat opened again while the lock fades away: the lock stays
		window.show();
		Lock.idle(0);
		// hide() followed at once by show(): one second on, the view must still be attached.
		window.hide();
		window.show();
		Lock.idle(1);
		assertNotNull(view.getParent());
	}
}
