/*
 * Shows the root help dialog on a Test2 activity and clicks each control in turn, checking the
 * intent every click starts: a view intent for an app's install link, MyWebView for more, a link
 * for the how-to, and finally that close dismisses the dialog.
 */
package net.tr.wxtheme.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import net.tr.wxtheme.R;
import net.tr.wxtheme.ui.MyWebView;
import net.tr.wxtheme.ui.Test2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** JOBS.md T8: the root help dialog's how-to and more links and its recommended root apps. */
@RunWith(RobolectricTestRunner.class)
public class RootTipsTest {

	@Test
	public void linksAndRootApps() {
		Test2 activity = Robolectric.buildActivity(Test2.class).setup().get();
		ShadowActivity screen = shadowOf(activity);
		RootTips tips = new RootTips(activity);
		tips.show();
		ViewGroup apps = (ViewGroup) tips.findViewById(R.id.view_apps);
		// Two recommended apps; only the second row's install button is checked.
		assertEquals(2, apps.getChildCount());

		apps.getChildAt(1).findViewById(R.id.btn_install).performClick();
		// getNextStartedActivity removes the oldest recorded start, so each check after a click
		// reads the intent that click made.
		Intent install = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getDataString().endsWith("WechatLock_1.2.apk"));
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		tips.findViewById(R.id.tv_more).performClick();
		Intent more = screen.getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), more.getComponent().getClassName());
		assertTrue(more.getStringExtra("url").endsWith("action=360root"));

		tips.findViewById(R.id.btn_howroot).performClick();
		assertEquals("http://app.example/theme/root", screen.getNextStartedActivity().getDataString());
		tips.findViewById(R.id.ibtn_close).performClick();
		assertFalse(tips.isShowing());
	}
}
