/*
 * Checks that Bill lists the signed-in user's orders from the local server with the newest first.
 * It also checks that Bill shows the empty view when there are no orders and a failure toast once
 * the user has logged out. Orders go through PaymentApi.payOrder. Each call waits until the
 * response has bumped the counter, so both orders exist before the second Bill is built.
 */
package net.tr.wxtheme.ui;

import static net.tr.wxtheme.ui.MineTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.Map;

import net.tr.wxtheme.R;
import net.tr.wxtheme.api.PaymentApi;
import net.tr.wxtheme.api.WXBaseAPI;
import net.tr.wxtheme.common.Env;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** JOBS.md M9: the payment record Bill lists the user's orders from the server. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {
	/**
	 * Counts successful payOrder responses. order() compares it with the value it saw before its
	 * own call.
	 */
	int ordered;

	void order(String plan) throws Exception {
		final int before = ordered;
		PaymentApi.payOrder(plan, new WXBaseAPI.RequestListener<String>() {
			public void onResponse(String data) {
				ordered++;
			}

			public void onErrorResponse(VolleyError e) {
			}
		});
		// The error callback does nothing, so a failed order shows up only as the waitFor timeout.
		waitFor(() -> ordered > before);
	}

	@Test
	public void listsOrdersNewestFirst() throws Exception {
		MineTest.newDeviceUser();
		Bill empty = Robolectric.buildActivity(Bill.class).setup().get();
		// A new device user has no orders yet, so the first screen must reach its empty view.
		waitFor(() -> empty.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

		order("p1");
		order("p3");
		Bill bill = Robolectric.buildActivity(Bill.class).setup().get();
		ListView list = bill.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Item 0 must be the p3 order placed last, since the list runs newest first.
		Map<?, ?> newest = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("Donate", newest.get("name"));
		assertTrue(((String) newest.get("info")).endsWith("¥10.0 " + bill.getString(R.string.bill_unpaid)));
		assertEquals(View.GONE, bill.findViewById(R.id.tv_empty).getVisibility());

		// signed out the server knows no user
		Env.get().logout();
		// A fresh Bill is built after logout because the earlier instances have already loaded
		// their lists.
		Bill refused = Robolectric.buildActivity(Bill.class).setup().get();
		waitFor(() -> refused.getString(R.string.fail).equals(ShadowToast.getTextOfLatestToast()));
	}
}
