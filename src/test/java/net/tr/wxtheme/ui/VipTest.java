/*
 * Runs the Vip screen for a fresh signed-up user from ThemesHelper.start(). open() waits for the
 * price text the server fills in, checks it, taps pay and confirms the dialog; each test then
 * checks the outcome, once with enough coins and once with too few, where the app's channel
 * decides between the popup and the dialog.
 */
package net.tr.wxtheme.ui;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static net.tr.wxtheme.ui.ThemesHelper.call;
import static net.tr.wxtheme.ui.ThemesHelper.press;
import static net.tr.wxtheme.ui.ThemesHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import net.tr.wxtheme.R;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.WXAPIHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** JOBS.md T7: the VIP price and state, buying VIP with coins, and with too few. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

	@Before
	public void setUp() throws Exception {
		ThemesHelper.start();
	}

	Vip open() throws Exception {
		final Vip vip = Robolectric.buildActivity(Vip.class).setup().get();
		// The cost view starts empty and is filled once the server answers, so non-empty text is
		// the signal to go on.
		waitFor(() -> ((TextView) vip.findViewById(R.id.tv_cost)).getText().length() > 0);
		assertEquals("VIP：300金币", vip.tv_cost.getText().toString());
		vip.btn_vip_pay.performClick();
		press(BUTTON_POSITIVE);
		return vip;
	}

	@Test
	public void buyVipWithCoins() throws Exception {
		Vip vip = open();
		waitFor(() -> vip.btn_vip.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, vip.btn_vip_pay.getVisibility());
		assertTrue(Env.get().isVip());
		// 100 is what the local server leaves once the 300-coin price is taken from the new user's
		// coins.
		assertEquals(100, Env.get().getBalance());
	}

	@Test
	public void tooFewCoins() throws Exception { // errno 5006: the money wall, or the coins dialog to Mission
		// Two theme purchases first spend coins, so fewer than 300 remain when the VIP is bought.
		call(l -> WXAPIHelper.get().buyTheme("2", l));
		call(l -> WXAPIHelper.get().buyTheme("1", l));
		Vip vip = open();
		waitFor(() -> vip.view_pop_mask.getVisibility() == View.VISIBLE);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertFalse(Env.get().isVip());

		// a channel without the money wall
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", "market");
		Vip other = open();
		waitFor(() -> "金币不足".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		press(BUTTON_POSITIVE);
		assertEquals(Mission.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}
}
