/*
 * Exercises the DatabaseHelper singleton, whose init switches the open database to a named user.
 * Writes go to that user's rows, and Env reads its user values from them. Each test calls init
 * first, so state left by an earlier test or user is replaced before any read.
 */
package net.tr.wxtheme.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import java.util.List;

import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.model.MPush;
import net.tr.wxtheme.model.MThemePackage;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JOBS.md A4: each user's own database (userinfo, wechattimes, push), and the signed-out state. */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {
	/**
	 * A single shared helper; the user it serves is whatever the latest init call set.
	 */
	DatabaseHelper db = DatabaseHelper.get();

	@Test
	public void eachUserHasOwnRows() throws Exception {
		db.init(RuntimeEnvironment.getApplication(), "alice");
		db.putUserInfo("id", "7");
		db.putUserInfo("balance", "120");
		// A second put for the same key replaces the first, so balance reads 90.
		db.putUserInfo("balance", "90");
		assertEquals("90", db.getUserInfo().getString("balance"));
		// Env parses the stored string "90" into the int 90.
		assertEquals(90, Env.get().getBalance());
		assertTrue(Env.get().isSignup());

		db.setWechatOpenTimes();
		db.setWechatOpenTimes();
		assertEquals(2, db.getWechatOpenTimes());
		// Two opens on the same day make one row holding count 2.
		assertEquals(1, db.getWechatOpenTimeList().size());
		// today's count can still grow, so it is not reported yet
		assertEquals(0, db.getPushWechatOpenTimeList().size());

		// The columns are the ones MPush.parse reads; the single row gives one push with title hi
		// and msg_type 2.
		MatrixCursor rows = new MatrixCursor(new String[] { "_id", "thumb_url", "title", "describe", "is_voice", "msg_type", "url" });
		rows.addRow(new Object[] { "p1", "http://t/1.png", "hi", "text", 1, 2, "http://u/1" });
		List pushes = MPush.parse(rows);
		rows.close();
		db.setSimulatePush(pushes);
		MPush stored = (MPush) db.getSimulatePush().get(0);
		assertEquals("hi", stored.getTitle());
		assertEquals(2, stored.getMsgType());
		// Once a push is marked shown, storing the same list again leaves nothing to read back.
		db.setSimulatePushShowed(stored);
		db.setSimulatePush(pushes);
		assertEquals(0, db.getSimulatePush().size());

		db.init(RuntimeEnvironment.getApplication(), "bob");
		// A user with no rows yet reads null info and zero opens.
		assertNull(db.getUserInfo());
		assertEquals(0, db.getWechatOpenTimes());
		db.init(RuntimeEnvironment.getApplication(), "alice");
		// Switching back to the first user finds its id still stored, so its rows outlived the
		// switch.
		assertEquals("7", Env.get().getUserId());
	}

	/** A write that fails in its own transaction ends it, so the writes after it are kept. */
	@Test
	public void failedWriteKeepsLaterWrites() throws Exception {
		db.init(RuntimeEnvironment.getApplication(), "carol");
		assertTrue(db.saveTheme(new MThemePackage(new JSONObject("{\"id\":\"p1\",\"tid\":\"t1\",\"version\":1}")), "Sea"));
		// the same package id again, now for version 2
		assertFalse(db.saveTheme(new MThemePackage(new JSONObject("{\"id\":\"p1\",\"tid\":\"t1\",\"version\":2}")), "Sea"));
		// This write comes after the failed save; reopening the same user with init then reads it
		// back from the database.
		db.putUserInfo("balance", "5");
		db.init(RuntimeEnvironment.getApplication(), "carol");
		assertEquals("5", db.getUserInfo().getString("balance"));
	}

	@Test
	public void signedOutReadsNothing() {
		// An empty user name is the signed-out state: the writes that follow are dropped and every
		// read is empty.
		db.init(RuntimeEnvironment.getApplication(), "");
		db.putUserInfo("id", "7");
		db.setWechatOpenTimes();
		db.setPushWechatOpenTimeList();
		assertNull(db.getUserInfo());
		assertEquals(0, db.getWechatOpenTimes());
		assertEquals(0, db.getWechatOpenTimeList().size());
		assertEquals(0, db.getPushWechatOpenTimeList().size());
		assertEquals(0, db.getSimulatePush().size());
		assertFalse(Env.get().isSignup());
		assertEquals("", Env.get().getUsername());
	}
}
