/*
 * Opens the account screen Setting from Mine's action bar and goes through it. The root help link
 * opens the in-app browser, QQ binding takes the user's name, and the listed apps open their
 * download pages. Logging out clears the binding and signs up a new device user whose id then
 * shows. Waiting and reading text come from MineTest's helpers.
 */
package net.tr.wxtheme.ui;

import static net.tr.wxtheme.ui.MineTest.text;
import static net.tr.wxtheme.ui.MineTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.ShareSDK;

import net.tr.wxtheme.R;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.common.Env;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** JOBS.md A3: the older account screen Setting, opened from Mine's action bar. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void rootHelpQQBindAppsAndLogOut() throws Exception {
		MineTest.newDeviceUser();
		Mine mine = Robolectric.buildActivity(Mine.class).setup().get();
		mine.getActionBar().getCustomView().findViewById(R.id.ibtn_addactionbar).performClick();
		// Setting is built from the intent Mine started, so it gets the same extras the app sends.
		Setting setting = Robolectric.buildActivity(Setting.class, shadowOf(mine).getNextStartedActivity()).setup().get();

		setting.findViewById(R.id.tv_root).performClick();
		Intent root = shadowOf(setting).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), root.getComponent().getClassName());
		assertEquals("http://app.theme-host.example/theme/root", root.getStringExtra("url"));

		// the QQ answer reaches Setting both as the listener and as its LoginCallback
		setting.findViewById(R.id.btn_bind_qq).performClick();
		ShareSDK.getPlatform(setting, "QQ").signIn("qq-7", "Qin");
		waitFor(() -> "Qin".equals(text(setting, R.id.tv_bind_qq)));
		// Once bound, the bind button loses its click listener, so it cannot start a second
		// binding.
		assertFalse(setting.findViewById(R.id.btn_bind_qq).hasOnClickListeners());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.btn_logout).getVisibility());

		ViewGroup apps = setting.findViewById(R.id.ll_app);
		// The app list is filled after a server answer, so the test waits for both entries.
		waitFor(() -> apps.getChildCount() == 2);
		assertEquals("Lock Helper", text(apps.getChildAt(0), R.id.tv_app_name));
		apps.getChildAt(0).performClick();
		assertEquals(C.WXTHEME_HOST + "static/help.html", shadowOf(setting).getNextStartedActivity().getDataString());

		String id = Env.get().getUserId();
		setting.findViewById(R.id.btn_logout).performClick();
		// The QQ label is reset right away on logout, before the new sign-up has finished.
		assertEquals(setting.getString(R.string.no_bind_qq), text(setting, R.id.tv_bind_qq));
		waitFor(() -> Env.get().isSignup());
		assertNotEquals(id, Env.get().getUserId());
		// The info text is updated when the new user is in, ending with "ID:" and the new id.
		waitFor(() -> text(setting, R.id.tv_app_info).endsWith("ID:" + Env.get().getUserId()));
	}
}
