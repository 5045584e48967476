/*
 * Robolectric tests of HomeFragment's theme lists against the local server. They cover paging as
 * the footer comes into view, pull to refresh resetting the page, the "new" order, two themes per
 * row, the official list in ThemeDefault, and the cached first page when the server fails. signUp
 * runs before every test: it points C.WXTHEME_HOST at LocalServer and waits until a fresh user is
 * signed up. show attaches a fragment synchronously so its view exists on return, and waitFor
 * polls for the asynchronous results.
 */
package net.tr.wxtheme.ui.fragment;

import static net.tr.wxtheme.StartLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.toraysoft.widget.simplepullview.SimplePullView;

import java.net.ServerSocket;

import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.R;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.model.MTheme;
import net.tr.wxtheme.ui.Test2;
import net.tr.wxtheme.ui.ThemeDefault;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The theme lists: paged from the server, pulled to refresh, first page from the cache, errors. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Before
	public void signUp() throws Exception {
		// Reported as mounted so any code that checks the external storage state goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		C.WXTHEME_HOST = LocalServer.start();
		// Logging out first makes isSignup false, so the wait below sees this sign-up finish and
		// not a left-over one.
		Env.get().logout();
		WXAPIHelper.get().signup(null);
		waitFor(() -> Env.get().isSignup());
	}

	static HomeFragment show(String order) {
		Test2 activity = Robolectric.buildActivity(Test2.class).setup().get();
		HomeFragment tab = new HomeFragment(activity);
		// The order is set before the fragment is added, so it is already in place when the
		// fragment's lifecycle runs.
		tab.setOrder(order);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		// Runs the commit now rather than later, so tab.getView() is not null when the caller uses
		// it.
		activity.getSupportFragmentManager().executePendingTransactions();
		return tab;
	}

	static String first(HomeFragment tab) {
		// Assumes mList is non-empty and holds MTheme objects; otherwise this throws.
		return ((MTheme) tab.mList.get(0)).getName();
	}

	/** A finger pulling the list down from its top and letting go. */
	static void pull(SimplePullView view) {
		// All four events share one time, used as both down time and event time.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// The finger goes down at (10, 10) and then moves and lifts at (10, 400), a 390-pixel
			// drag straight down.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, i == 0 ? 10 : 400, 0));
		}
	}

	@Test
	public void pagedAndRefreshed() throws Exception {
		HomeFragment tab = show(null);
		ListView list = (ListView) tab.getView().findViewById(R.id.theme_listView);
		// The last position is the footer. The test waits on this view's visibility, so it relies
		// on the adapter handing back its own footer view for that position.
		View more = list.getAdapter().getView(list.getCount() - 1, null, list);
		// with the list's end in sight the next pages load, until one comes empty
		waitFor(() -> tab.mList.size() == 4 && more.getVisibility() == View.GONE);
		assertEquals("Violet Night", first(tab));
		SimplePullView pull = (SimplePullView) tab.getView().findViewById(R.id.uiPullListView);
		// Scrolls to the top and idles so the pull starts with the list at its top, where a drag
		// down can pull.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(pull);
		// The page is back to 1 as soon as the finger lifts, before any answer from the server.
		assertEquals(1, tab.page);
		// A header height of 0 means the refresh has ended. At least three items shows the first
		// page is back, whether or not later pages have loaded again.
		waitFor(() -> pull.getChildAt(0).getLayoutParams().height == 0 && tab.mList.size() >= 3);

		HomeFragment newest = show("new");
		waitFor(() -> newest.mList.size() == 4);
		assertEquals("Green Leaf", first(newest));

		// two themes a row, the row's view kept for the next
		ListAdapter themes = list.getAdapter();
		View row = themes.getView(0, null, list);
		// Passing the first row's view as convertView returns that same object, so rows are reused
		// rather than inflated again.
		assertSame(row, themes.getView(1, row, list));

		ThemeDefault official = Robolectric.buildActivity(ThemeDefault.class).setup().get();
		ListView officialList = (ListView) official.findViewById(R.id.listview);
		// The local server has two official themes.
		waitFor(() -> officialList.getAdapter().getCount() == 2);
		TextView title = (TextView) officialList.getAdapter().getView(0, null, officialList).findViewById(R.id.theme_item_tv_title);
		assertEquals("Official Orange", title.getText().toString());
	}

	@Test
	public void cachedFirstPageWhenTheServerFails() throws Exception {
		HomeFragment recommended = show(null), newest = show("new");
		waitFor(() -> recommended.mList.size() == 4 && newest.mList.size() == 4);
		// Binds a free port and closes it at once, so requests to that port almost surely get a
		// refused connection instead of a timeout.
		ServerSocket socket = new ServerSocket(0);
		C.WXTHEME_HOST = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		socket.close();

		HomeFragment offline = show("new");
		// Three items is the cached first page alone; the two tabs shown above filled that cache.
		waitFor(() -> offline.mList.size() == 3);
		assertEquals("Green Leaf", first(offline));
		// a failed next page stops loading and is asked for again by the next tap
		ListView list = (ListView) offline.getView().findViewById(R.id.theme_listView);
		TextView more = (TextView) list.getAdapter().getView(list.getCount() - 1, null, list);
		more.performClick();
		// The page stays at 1 because the failed second page does not advance it, and the footer
		// text returns to the label it had before the tap.
		waitFor(() -> offline.page == 1 && "更多".equals(more.getText().toString()));

		// no cache of the official themes: the failed refresh stops
		ThemeDefault official = Robolectric.buildActivity(ThemeDefault.class).setup().get();
		SimplePullView officialPull = (SimplePullView) official.findViewById(R.id.simple_pull_view);
		pull(officialPull);
		// Right after release the header is held at 60 pixels while the refresh runs, and it drops
		// back to 0 once the request fails.
		assertEquals(60, officialPull.getChildAt(0).getLayoutParams().height);
		waitFor(() -> officialPull.getChildAt(0).getLayoutParams().height == 0);
	}
}
