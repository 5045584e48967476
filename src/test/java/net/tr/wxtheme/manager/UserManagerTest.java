/*
 * Switches users through UserManager and reads Env's user id to see which user's database is open,
 * including after App.onCreate reopens the stored user.
 */
package net.tr.wxtheme.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import net.tr.wxtheme.App;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.common.MD5;
import net.tr.wxtheme.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JOBS.md A4: UserManager.setUser keeps the signed-in user and opens that user's database. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

	@Test
	public void setUserSwitchesDatabase() {
		UserManager users = UserManager.get();
		users.setUser("alice");
		// getUser gives the MD5 of the name, not the name itself.
		assertEquals(MD5.md5("alice"), users.getUser());
		users.set("id", "7");
		users.setUser("bob");
		// The second user has its own database, with no id stored yet.
		assertNull(Env.get().getUserId());
		users.setUser("alice");
		assertEquals("7", Env.get().getUserId());
		// a restart reopens the signed-in user's database
		DatabaseHelper.get().init(RuntimeEnvironment.getApplication(), null);
		((App) RuntimeEnvironment.getApplication()).onCreate();
		// The id comes back after the helper was reset with a null user, so onCreate reopened the
		// first user's database.
		assertEquals("7", Env.get().getUserId());

		// An empty name signs out: getUser is null and isLogin is false.
		users.setUser("");
		assertNull(users.getUser());
		assertFalse(users.isLogin());
	}
}
