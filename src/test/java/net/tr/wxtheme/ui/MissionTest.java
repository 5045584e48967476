package net.tr.wxtheme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.android.app.sdk.AlipayHelper;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.R;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.SharedPreManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.wechat.WechatManager;
import net.tr.wxtheme.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The coin missions and payments (JOBS.md M1-M8), run from the Mission screen as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MissionTest {
	String host;
	Mission mission;

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long t0 = System.currentTimeMillis();
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("no answer", done.getAsBoolean());
		System.err.println("WAIT " + (System.currentTimeMillis() - t0) + " " + new Throwable().getStackTrace()[1]);
	}

	static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Before
	public void signUp() throws Exception {
		SharedPreManager.get().init(RuntimeEnvironment.getApplication());
		WechatManager.get().init(RuntimeEnvironment.getApplication());
		host = LocalServer.start();
		Env.get().logout();
		final boolean[] done = new boolean[1];
		WXAPIHelper.get().signup(new WXAPIHelper.OnResponseListener() {
			public void onCache(String d) {
			}

			public void onSuccess(String d) {
				done[0] = true;
			}

			public void onError(String e) {
				throw new AssertionError(e);
			}
		});
		waitFor(() -> done[0]);
	}

	Mission start() throws InterruptedException {
		mission = Robolectric.buildActivity(Mission.class).setup().get();
		ListView list = (ListView) mission.findViewById(R.id.mission);
		// the server's plans come after the rows of the task list
		waitFor(() -> list.getAdapter().getCount() > 3 && row(list, 1).startsWith("100 coins"));
		return mission;
	}

	/** The rows of the list: "# section", or "task text [button]". */
	List<String> rows() {
		ListView list = (ListView) mission.findViewById(R.id.mission);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(row(list, i));
		}
		return rows;
	}

	static String row(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		if (row.findViewById(R.id.task_tag_wrap).getVisibility() == View.VISIBLE) {
			return "# " + ((TextView) row.findViewById(R.id.task_tag)).getText();
		}
		return ((TextView) row.findViewById(R.id.name)).getText() + " [" + ((Button) row.findViewById(R.id.dotask)).getText() + "]";
	}

	/** Scrolls to the row that starts with text and taps its button. */
	void tap(String text) throws InterruptedException {
		List<String> rows = rows();
		int position = 0;
		while (!rows.get(position).startsWith(text)) {
			position++;
		}
		ListView list = (ListView) mission.findViewById(R.id.mission);
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.dotask).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** WeChat's answer to the app's last request, as WeChat hands it to the app's callback screen. */
	static void wechatAnswers(BaseResp resp) {
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static BaseResp answer(BaseResp resp, int errCode) {
		resp.errCode = errCode;
		return resp;
	}

	static void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean loading() {
		return ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void tasksFromTheTaskListAndDoneAfterRestart() throws Exception {
		start();
		List<String> rows = rows();
		assertEquals("# 充值金币", rows.get(0));
		assertEquals("Donate [充值]", rows.get(3));
		assertEquals("# 免费赚金币", rows.get(4));
		assertEquals(5, rows.stream().filter(r -> r.startsWith("轻松免费赚取金币")).count());
		assertEquals("# 做任务赚金币", rows.get(10));
		assertEquals("分享到朋友圈,赠送30金币 [分享领取]", rows.get(11));
		assertEquals(17, rows.size());

		// a task done once stays greyed when the screen (or the app) starts again
		tap("分享到朋友圈");
		wechatAnswers(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
		waitForToast("分享成功,金币已到账");
		mission.finish();
		start();
		assertEquals("分享到朋友圈,赠送30金币 [已完成]", rows().get(11));
	}

	@Test
	public void payingAPlanFromMission() throws Exception {
		start();
		tap("Donate");
		PopupWindow window = mission.paymentWindow;
		assertTrue(window.isShowing());
		ViewGroup ways = (ViewGroup) window.getContentView().findViewById(R.id.ll_container);

		// Alipay: the order is made and signed by the server, and the SDK answers unpaid
		ways.getChildAt(1).performClick();
		waitForToast("用户中途取消(6001) ");
		assertFalse(loading());
		AlipayHelper.answerNextPaid();
		tap("Donate");
		ways.getChildAt(1).performClick();
		waitForToast("操作成功(9000) ");

		// WeChat Pay: the order's pay request goes to WeChat, which answers unpaid
		tap("100 coins");
		ways.getChildAt(0).performClick();
		waitFor(() -> WXAPIFactory.getLastReq() instanceof PayReq);
		assertTrue(((PayReq) WXAPIFactory.getLastReq()).prepayId.startsWith("wx"));
		wechatAnswers(answer(new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL));
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(loading());
	}

	@Test
	public void paidFromPayPlanRefreshesPoints() throws Exception {
		PayPlan payPlan = Robolectric.buildActivity(PayPlan.class).setup().get();
		ListView list = (ListView) payPlan.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("600 coins", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		row.findViewById(R.id.btn).performClick();
		waitFor(() -> WXAPIFactory.getLastReq() instanceof PayReq);
		wechatAnswers(answer(new PayResp(), BaseResp.ErrCode.ERR_OK));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertFalse(loading());
		assertEquals(View.VISIBLE, payPlan.findViewById(R.id.view_payok).getVisibility());
	}
}
