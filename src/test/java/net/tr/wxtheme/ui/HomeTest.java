/*
 * Drives the Home activity against the local server: its two tabs, the daily check-in prompt and
 * giving it up, the user button, the toolbox popup and the exit confirmation. It also covers a url
 * extra in the start intent and the target of a push notification. Each test starts the server
 * first. Outcomes are read from Robolectric shadow state, such as the latest dialog, the latest
 * popup and the next started activity.
 */
package net.tr.wxtheme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.R;
import net.tr.wxtheme.adapter.HomeTabAdapter;
import net.tr.wxtheme.manager.NotifManager;
import net.tr.wxtheme.manager.TaskManager;
import net.tr.wxtheme.ui.diy.TemplateList;
import net.tr.wxtheme.ui.dialog.CheckinTips;
import net.tr.wxtheme.ui.dialog.ExitTips;
import net.tr.wxtheme.ui.fragment.HomeFragment;
import net.tr.wxtheme.ui.popupwindow.ToolBoxWindow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home: its tabs, the user menu, the toolbox, the check-in prompt, the exit confirm, and its other starts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void server() throws Exception {
		LocalServer.start();
	}

	@Test
	public void homeScreen() {
		// recreate() rebuilds the activity once after setup, so the adapter and prompt checked
		// below belong to the recreated instance.
		Home home = Robolectric.buildActivity(Home.class).setup().recreate().get();
		HomeTabAdapter tabs = home.adapter;
		assertEquals(2, tabs.getCount());
		// Tab 0 carries no order and tab 1 carries the order "new".
		assertNull(((HomeFragment) tabs.getItem(0)).getOrder());
		assertEquals("new", ((HomeFragment) tabs.getItem(1)).getOrder());

		// today's check-in is not done: the prompt; closing it gives up for today
		Dialog checkin = ShadowDialog.getLatestDialog();
		assertTrue(checkin instanceof CheckinTips && checkin.isShowing());
		checkin.findViewById(R.id.ibtn_close).performClick();
		assertTrue(TaskManager.get().isCheckinGiveup());
		Robolectric.buildActivity(Home.class).setup();
		// A second Home must not raise a new prompt after the give-up: the latest dialog is still
		// the closed one.
		assertEquals(checkin, ShadowDialog.getLatestDialog());

		home.getActionBar().getCustomView().findViewById(R.id.menu_user).performClick();
		// getNextStartedActivity consumes the intent it returns, so each later check sees only the
		// next start.
		assertEquals(Mine.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.btn_toolbox).performClick();
		PopupWindow toolbox = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(toolbox instanceof ToolBoxWindow && toolbox.isShowing());
		toolbox.getContentView().findViewById(R.id.iv_more_diy).performClick();
		assertEquals(TemplateList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Choosing an item in the toolbox also dismisses it.
		assertFalse(toolbox.isShowing());

		// back asks first
		home.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitTips && exit.isShowing());
		// The activity keeps running until the dialog's exit button is pressed.
		assertFalse(home.isFinishing());
		exit.findViewById(R.id.btn_exit).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void urlAndPushOpenings() throws Exception {
		// A url extra makes Home forward at once to MyWebView with the same url.
		Intent ad = new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("url", "http://ad.example/");
		Home home = Robolectric.buildActivity(Home.class, ad).setup().get();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://ad.example/", web.getStringExtra("url"));

		// the push notification opens Home
		NotifManager.get().showNotification(new JSONObject("{'msg':'New themes'}"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Index 0 is the only notification this test posts.
		Notification push = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("New themes", push.extras.getString(Notification.EXTRA_TEXT));
		// contentIntent is a PendingIntent, so its shadow's saved intent gives the activity it
		// would open.
		assertEquals(Home.class.getName(), shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
