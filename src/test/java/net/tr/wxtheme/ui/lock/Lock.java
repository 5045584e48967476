/*
 * Static helpers shared by the lock tests. signIn gives every call its own database by bumping a
 * counter, then clears the LocusManager singleton so that a later get() starts from that database.
 * setUp then writes a complete lock through LocusManager. draw turns a string of digits into one
 * touch gesture on the pattern view. waitFor and idle drive Robolectric's main looper so that
 * posted and background work can finish.
 */
package net.tr.wxtheme.ui.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.toraysoft.widget.locuspsw.LocusPassword;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.tr.wxtheme.R;
import net.tr.wxtheme.db.DatabaseHelper;
import net.tr.wxtheme.manager.LocusManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The lock tests' helpers: a fresh signed-in user, a pattern drawn by touch, the main looper. */
class Lock {
	/**
	 * Counts sign-ins across the whole test run and is never reset, so database names stay
	 * distinct: the first call uses "lockuser1" with user id "1", the next "lockuser2".
	 */
	static int users;

	/** A new user's own database and a LocusManager that knows nothing yet. */
	static void signIn() {
		DatabaseHelper.get().init(RuntimeEnvironment.getApplication(), "lockuser" + (++users));
		DatabaseHelper.get().putUserInfo("id", "" + users);
		// The private static field is set by its name through reflection, so renaming it in
		// LocusManager breaks every lock test at run time.
		ReflectionHelpers.setStaticField(LocusManager.class, "mLocusManager", null);
	}

	/** A lock as the first set-up leaves it: pattern, first question with "answer", on, mode secs. */
	static void setUp(String pattern, int secs) {
		LocusManager lm = LocusManager.get();
		lm.setLocusPsw(pattern);
		lm.setLocusSecurity(question(0), "answer");
		lm.setLocusWechatSwitchOpen();
		lm.setLocusModeSec(secs);
	}

	static String question(int i) {
		// i indexes the questions array; an index outside it throws.
		return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.lock_security_questions)[i];
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The screen that the activity started last, checked to be the given one, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Takes the intent off Robolectric's queue of started activities, so a second call sees
		// the next one. If nothing was started, this is null and the next line throws a
		// NullPointerException instead of the AssertionError.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!screen.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError(screen + " not started but " + intent);
		}
		// The activity is built from the very intent that started it, so its action and extras
		// reach the new screen.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Draws the cells (0 to 8, row by row) with one finger on the LocusPassword under root. */
	static void draw(View root, String cells) {
		LocusPassword lp = (LocusPassword) root.findViewById(R.id.lp_locus);
		if (lp.getWidth() == 0) {
			// A view that was never laid out has width 0, which would put every touch at (0, 0).
			// With 300 by 300 bounds each cell is 100 pixels.
			lp.layout(0, 0, 300, 300);
		}
		float size = lp.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= cells.length(); i++) {
			// The loop runs one step more than there are cells, and that last step repeats the
			// final cell as ACTION_UP. For "012" at 100 pixels per cell: DOWN at (50,50), MOVE at
			// (150,50), MOVE at (250,50), UP at (250,50). An empty string fails on charAt(-1).
			int c = cells.charAt(Math.min(i, cells.length() - 1)) - '0';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			lp.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (c % 3 + 0.5f) * size, (c / 3 + 0.5f) * size, 0));
		}
		// Runs the tasks the gesture posted that are already due.
		idle(0);
	}

	/** Runs the main looper until the condition holds (answers of the local server, worker threads). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 25 ms real sleep plus 100 ms of looper time, about 5 s real and 20
		// s simulated. It returns quietly if the condition never holds, so the caller's next
		// assertion reports the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static void idle(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
