/*
 * Delivers WeChat's Intent extras, built with the SDK classes' toBundle, to WXEntryActivity and
 * checks where each one ends up. deliver runs the activity through Robolectric's setup(), so
 * onCreate has handled the extras before it returns. The outcome field records which
 * WechatActionListener callback ran.
 */
package net.tr.wxtheme.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import net.tr.wxtheme.ui.Home;
import net.tr.wxtheme.wechat.WechatActionListener;
import net.tr.wxtheme.wechat.WechatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat's callbacks: a request for content opens the app, a cancelled sign-in reaches its listener. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	String outcome;

	WXEntryActivity deliver(Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras);
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	@Test
	public void answersGoWhereTheyBelong() {
		Bundle ask = new Bundle();
		// A GetMessageFromWX request must open Home with CALL_ACTION and finish the entry
		// activity.
		new GetMessageFromWX.Req().toBundle(ask);
		WXEntryActivity entry = deliver(ask);
		Intent home = shadowOf(entry).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertEquals(WechatManager.CALL_ACTION, home.getAction());
		assertTrue(entry.isFinishing());

		// The sign-in is started first, so that the cancelled response below has a listener to
		// reach.
		WechatManager.get().doWechatLogin(new WechatActionListener() {
			public void onComplete(String result, Intent data) {
				outcome = "complete";
			}

			public void onError() {
				outcome = "error";
			}

			public void onCancel() {
				outcome = "cancel";
			}
		});
		SendAuth.Resp resp = new SendAuth.Resp();
		// ERR_USER_CANCEL must reach onCancel, not onError.
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		Bundle cancelled = new Bundle();
		resp.toBundle(cancelled);
		assertTrue(deliver(cancelled).isFinishing());
		assertEquals("cancel", outcome);
	}
}
