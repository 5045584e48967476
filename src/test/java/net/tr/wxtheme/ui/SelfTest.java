/*
 * Checks the my-themes screen Self: after a theme is bought, it is the only row listed, and using
 * it from there applies it. The test also checks that Self.get() stops returning a screen once
 * that screen is destroyed. Root.granted is static, so tearDown resets it for the tests that
 * follow.
 */
package net.tr.wxtheme.ui;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static net.tr.wxtheme.ui.ThemesHelper.call;
import static net.tr.wxtheme.ui.ThemesHelper.press;
import static net.tr.wxtheme.ui.ThemesHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXThemeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.device.Root;

/** JOBS.md T6: my themes, and using one from there. */
@RunWith(RobolectricTestRunner.class)
public class SelfTest {

	@After
	public void tearDown() {
		Root.granted = false;
	}

	@Test
	public void myThemesUseOne() throws Exception {
		// Sets up the server and a signed-in user through ThemesHelper; buying theme 2 is what
		// puts it on the list.
		ThemesHelper.start();
		Root.granted = true;
		call(l -> WXAPIHelper.get().buyTheme("2", l));
		Self self = Robolectric.buildActivity(Self.class).setup().get();
		ListView list = (ListView) self.findViewById(R.id.theme_listView);
		// Header and footer views count in getCount, so they are subtracted to check that exactly
		// one bought theme is listed.
		waitFor(() -> list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() == 1);

		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// One theme fills only the left cell of the row, so the right cell stays invisible.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.lay_container_right).getVisibility());
		row.findViewById(R.id.lay_container_left).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("使用主题", shadowOf(ask).getTitle().toString());
		press(BUTTON_POSITIVE);
		// The use is done once the theme manager records theme 2 and the screen's mask is hidden
		// again.
		waitFor(() -> WXThemeManager.get().isUseTheme("2") && self.view_mask.getVisibility() == View.GONE);
		assertEquals("主题已经换好了！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// a screen left and destroyed is not handed out any more
		Robolectric.buildActivity(Self.class).setup().destroy();
		assertNull(Self.get());
	}
}
