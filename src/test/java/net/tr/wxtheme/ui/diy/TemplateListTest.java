/*
 * Robolectric tests of TemplateList, the DIY template screen. When the server cannot be reached it
 * shows a cached first page, a refresh replaces that page with the server's pages, and tapping a
 * template opens DIY with that template's JSON. Users without VIP, or with the DIY quota used up,
 * get a dialog that leads elsewhere. C.WXTHEME_HOST and the signed-up user are static and shared,
 * so each test sets both before it builds the activity. loading and dialogSays are polled through
 * waitFor until the asynchronous loads and dialogs settle.
 */
package net.tr.wxtheme.ui.diy;

import static net.tr.wxtheme.ui.ThemesHelper.call;
import static net.tr.wxtheme.ui.ThemesHelper.waitFor;
import static net.tr.wxtheme.ui.diy.DIYTesting.downHost;
import static net.tr.wxtheme.ui.diy.DIYTesting.host;
import static net.tr.wxtheme.ui.diy.DIYTesting.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.tr.wxtheme.R;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.ui.Self;
import net.tr.wxtheme.ui.Vip;
import net.tr.wxtheme.utils.Cache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The DIY templates from the toolbox, and the VIP and quota gate in front of them. */
@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {

	/**
	 * True while the first child of the action bar's custom view is visible; the cached-page test
	 * waits for it to turn false to know the failed request is over.
	 */
	static boolean loading(TemplateList list) {
		return ((ViewGroup) list.getActionBar().getCustomView()).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	/**
	 * Only the most recent AlertDialog is checked, so an older dialog still on screen does not
	 * count. String.valueOf turns a null message into "null", so the check returns false instead
	 * of throwing.
	 */
	static boolean dialogSays(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	@Test
	public void cachedPageThenServerPagesOpenTheEditor() throws Exception {
		signUp(true);
		// The key is the hashCode of the page-1 request URL, so TemplateList must look up its
		// first page under exactly this string for the entry to be found.
		Cache.putJsonCache((C.API_TEMPLATE_LIST + "?api.page=1").hashCode(), "[{\"id\":9,\"name\":\"Kept\"}]");
		// the server can't be reached: the cached page shows and the spinner stops
		C.WXTHEME_HOST = downHost();
		// setup() runs create, start and resume, which starts the first load against the
		// unreachable host.
		TemplateList list = Robolectric.buildActivity(TemplateList.class).setup().get();
		waitFor(() -> list.mList.size() == 1 && !loading(list));
		assertEquals("Kept", ((JSONObject) list.mList.get(0)).getString("name"));

		C.WXTHEME_HOST = host;
		list.onRefresh();
		// Exactly two items are expected here: the server's page replaces the single cached item
		// rather than adding to it.
		waitFor(() -> list.mList.size() == 2);
		ListView listView = (ListView) list.findViewById(R.id.listView);
		// Clicking the first row's view must start DIY, with the template's JSON (named "Sunrise")
		// in the "data" extra.
		listView.getAdapter().getView(0, null, listView).performClick();
		Intent editor = shadowOf(list).getNextStartedActivity();
		assertEquals(DIY.class.getName(), editor.getComponent().getClassName());
		assertEquals("Sunrise", new JSONObject(editor.getStringExtra("data")).getString("name"));
	}

	@Test
	public void vipAndQuotaGate() throws Exception {
		// without VIP: the VIP dialog, whose upgrade button opens Vip and closes the list
		signUp(false);
		TemplateList list = Robolectric.buildActivity(TemplateList.class).setup().get();
		waitFor(() -> dialogSays(list.getString(R.string.dialog_msg_diy_vip)));
		AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
		vip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click so the started activity and the finish are recorded
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Vip.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());

		// VIP with the quota used up: the over-limit dialog leads to Self
		signUp(true);
		// Three saved DIY themes are what this test takes to use up a VIP user's quota.
		for (String id : new String[] { "1", "2", "3" }) {
			call(l -> WXAPIHelper.get().updateDIYTheme(id, new JSONArray(), l));
		}
		TemplateList full = Robolectric.buildActivity(TemplateList.class).setup().get();
		// dialogSays looks only at the latest dialog, so the VIP dialog left over from the first
		// half cannot satisfy this wait.
		waitFor(() -> dialogSays(full.getString(R.string.dialog_msg_diy_zero)));
		AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
		limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Self.class.getName(), shadowOf(full).getNextStartedActivity().getComponent().getClassName());
		assertTrue(full.isFinishing());
	}
}
