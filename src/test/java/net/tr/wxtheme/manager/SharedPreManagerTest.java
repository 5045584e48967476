/*
 * Checks that SharedPreManager's task stamp is compared with today, with the stamp stored in the
 * net_tr_wxtheme_task preferences.
 */
package net.tr.wxtheme.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Task dates (JOBS.md M1, M4): a task stamped today counts as done today only. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreManagerTest {

	@Test
	public void taskDateHoldsForToday() {
		SharedPreManager prefs = SharedPreManager.get();
		// Nothing is stamped yet, so check_in is not done.
		assertFalse(prefs.isCheckin("check_in"));
		prefs.taskDate("check_in");
		assertTrue(prefs.isCheckin("check_in"));
		assertTrue(prefs.isTaskDate("check_in"));

		// Overwriting the same key with an earlier day makes both checks false, so a stamp counts
		// only on the day it was written.
		RuntimeEnvironment.getApplication().getSharedPreferences("net_tr_wxtheme_task", Context.MODE_PRIVATE).edit()
				.putString("check_in", "2000-01-01").commit();
		assertFalse(prefs.isCheckin("check_in"));
		assertFalse(prefs.isTaskDate("check_in"));
	}
}
