package net.tr.wxtheme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.R;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.TaskManager;
import net.tr.wxtheme.manager.WXAPIHelper;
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
	/**
	 * Base URL of the local server, as returned by LocalServer.start(); tests use it to point ad
	 * images and links in the online params at that server.
	 */
	String host;
	/**
	 * The Mission screen the helpers act on; start() replaces it, so rows() and tap() always read
	 * the screen built last.
	 */
	Mission mission;

	/**
	 * Polls up to 1000 times, each round moving the main looper's clock 5 ms and then sleeping 5
	 * ms, so a condition gets about five real seconds. The sleep gives server threads time to
	 * answer; the looper step runs what they post back.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			// the clock moves too, for answers that are handed on after a delay
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
			Thread.sleep(5);
		}
		// Checked once more after the loop, so a condition that turns true only on the last round
		// still passes.
		assertTrue("no answer", done.getAsBoolean());
	}

	static void waitForToast(String text) throws InterruptedException {
		// Compares with the latest toast only, so a test that expects the same text twice in a row
		// resets ShadowToast between the two waits.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Before
	public void signUp() throws Exception {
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
		// setup() runs the activity through create, start and resume, which begins loading the
		// task list and the plans.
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

	/**
	 * getView with a null convertView inflates a new row each call, so reading rows never disturbs
	 * the list's own children. A row whose tag bar is visible is a section header; any other row
	 * reads as the task name plus its button label, e.g. "Donate [充值]".
	 */
	static String row(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		if (row.findViewById(R.id.task_tag_wrap).getVisibility() == View.VISIBLE) {
			return "# " + ((TextView) row.findViewById(R.id.task_tag)).getText();
		}
		return ((TextView) row.findViewById(R.id.name)).getText() + " [" + ((Button) row.findViewById(R.id.dotask)).getText() + "]";
	}

	/** Scrolls to the row that starts with text and taps its button. */
	void tap(String text) throws InterruptedException {
		// The search walks the rows from the top and takes the first prefix match. If nothing
		// matches, rows.get goes past the end and the test fails with an
		// IndexOutOfBoundsException.
		List<String> rows = rows();
		int position = 0;
		while (!rows.get(position).startsWith(text)) {
			position++;
		}
		ListView list = (ListView) mission.findViewById(R.id.mission);
		// Under Robolectric the list has no children until it is laid out. Selecting the row first
		// and then measuring and laying out at 480x800 puts that row on screen, so it can be found
		// by its offset from the first visible position.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.dotask).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** WeChat's answer to the app's last request, as WeChat hands it to the app's callback screen. */
	static void wechatAnswers(BaseResp resp) {
		// The response is written into intent extras the way WeChat delivers it, and
		// WXEntryActivity is started with them so the app's own callback handling runs.
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The request the app sends to WeChat after the last one, before. */
	static BaseReq sentAfter(BaseReq before) throws InterruptedException {
		// Compares by reference, so it ends only once a new request object has been sent; an equal
		// request would still not count.
		waitFor(() -> WXAPIFactory.getLastReq() != before);
		return WXAPIFactory.getLastReq();
	}

	/**
	 * Sets the code on the given response and returns that same object, so a call can build and
	 * answer in one expression.
	 */
	static BaseResp answer(BaseResp resp, int errCode) {
		resp.errCode = errCode;
		return resp;
	}

	/**
	 * Fails with a ClassCastException if the newest dialog is not an AlertDialog, then idles the
	 * looper so the button's effects are done.
	 */
	static void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean loading() {
		// True only while the newest dialog is a ProgressDialog that is still showing; the tests
		// use false to mean the spinner was closed after an answer.
		return ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void tasksFromTheTaskListAndDoneAfterRestart() throws Exception {
		start();
		List<String> rows = rows();
		// Expected layout: a pay header, the two server plans, Donate at 3, the free-coins header
		// at 4, five offer walls at 5 to 9, the task header at 10, and six task rows at 11 to 16,
		// for 17 in all.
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
		waitForToast("领取成功,金币已到账");
		mission.finish();
		start();
		assertEquals("分享到朋友圈,赠送30金币 [已完成]", rows().get(11));
	}

	@Test
	public void payingAPlanFromMission() throws Exception {
		start();
		// Tapping Donate opens the payment window; in ll_container child 1 is Alipay and child 0
		// is WeChat Pay.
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
		BaseReq before = WXAPIFactory.getLastReq();
		ways.getChildAt(0).performClick();
		assertTrue(((PayReq) sentAfter(before)).prepayId.startsWith("wx"));
		wechatAnswers(answer(new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL));
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(loading());
	}

	@Test
	public void paidFromPayPlanRefreshesPoints() throws Exception {
		// PayPlan loads the same plans on its own; three rows are expected, and row 1 is the
		// 600-coin plan.
		PayPlan payPlan = Robolectric.buildActivity(PayPlan.class).setup().get();
		ListView list = (ListView) payPlan.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("600 coins", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		BaseReq before = WXAPIFactory.getLastReq();
		row.findViewById(R.id.btn).performClick();
		assertTrue(sentAfter(before) instanceof PayReq);
		wechatAnswers(answer(new PayResp(), BaseResp.ErrCode.ERR_OK));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertFalse(loading());
		// A successful WeChat Pay answer both toasts and reveals the paid view on PayPlan.
		assertEquals(View.VISIBLE, payPlan.findViewById(R.id.view_payok).getVisibility());
	}

	@Test
	public void shareTasksGiveCoinsOnce() throws Exception {
		// The online params are given in JSON with single quotes. Every URL in them points at the
		// local server, so the shared ad's image and link can be fetched.
		OnlineParamsManager.get().setOpVal("app_ads", "{'t':'Invite','n':'App','i':'" + host + "static/app.png','d':'d','l':'weekly','u':'" + host
				+ "static/help.html','b':1,'s':{'st':'App','sd':'Try it','si':'" + host + "static/app.png','su':'" + host + "static/help.html'}}");
		start();
		int balance = Env.get().getBalance();
		for (int i = 0; i < 2; i++) {
			tap("分享到微信好友");
			wechatAnswers(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
			waitForToast("领取成功,金币已到账");
			// Clears the toast so the second round waits for a new toast instead of matching the
			// first one.
			ShadowToast.reset();
		}
		// Both shares report success, but the coins come only once: 10 in total, not 20.
		assertEquals(balance + 10, Env.get().getBalance());

		// the app's ad: the task shares it and claims share_yys, once a week
		for (String toast : new String[] { "谢谢分享,获得30金币", "一周只能获取一次喔" }) {
			BaseReq before = WXAPIFactory.getLastReq();
			tap("邀请好友用音乐说");
			assertEquals("App", ((SendMessageToWX.Req) sentAfter(before)).message.title);
			wechatAnswers(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
			waitForToast(toast);
			assertFalse(loading());
		}
		// 10 from the friend share plus 30 from the first ad share gives balance + 40; the second
		// ad share within the same week adds nothing.
		assertEquals(balance + 40, Env.get().getBalance());
	}

	@Test
	public void checkinOnceADay() throws Exception {
		start();
		// Check-in first asks for confirmation, then shares to WeChat, and claims coins only after
		// WeChat answers.
		tap("每日签到");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		wechatAnswers(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
		waitForToast("签到成功,获得10金币");
		assertTrue(rows().contains("每日签到,红包送不停 [已完成]"));
		assertFalse(loading());

		// the same day again: WeChat shares, the server gives nothing
		tap("每日签到");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		wechatAnswers(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
		waitForToast("签到失败,今天已经签到过了");
		// a share that WeChat reports cancelled claims nothing
		tap("每日签到");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		wechatAnswers(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL));
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		assertFalse(loading());
		assertTrue(rows().contains("每日签到,红包送不停 [已完成]"));
		// a check-in of another day leaves today's open
		RuntimeEnvironment.getApplication().getSharedPreferences("net_tr_wxtheme_task", Context.MODE_PRIVATE).edit()
				.putString("check_in", "2000-01-01").commit();
		// The row's state is read from the stored check_in date each time the rows are built, so
		// an older date shows the task as open again.
		assertTrue(rows().contains("每日签到,红包送不停 [立即签到]"));
	}

	@Test
	public void bindMobileTask() throws Exception {
		// Narrows the task list to one share task with id 7, the bind-phone task, so the SMS
		// dialog is the only flow in play.
		OnlineParamsManager.get().setOpVal("task_list", "[{'share':[{'text':'绑定手机号送50金币','button_text':'绑定','id':7}]}]");
		start();
		int balance = Env.get().getBalance();
		tap("绑定手机号");
		// The SMS dialog's view is the EditText itself, so the number is typed straight into it.
		AlertDialog sms = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(sms).getView()).setText("13800000007");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> rows().contains("绑定手机号送50金币 [已完成]"));
		assertEquals("13800000007", Env.get().getPhoneNum());
		// The coins may land after the row turns done, so the balance is awaited separately.
		waitFor(() -> Env.get().getBalance() == balance + 50);
		// the bound task's disabled row, recycled for a pay plan, gives the plan a button to tap
		ListView list = (ListView) mission.findViewById(R.id.mission);
		// The done row's button is disabled. Passing that same view as convertView for a plan row
		// checks that the adapter enables the button again instead of keeping the recycled state.
		View bound = list.getAdapter().getView(rows().indexOf("绑定手机号送50金币 [已完成]"), null, list);
		assertFalse(bound.findViewById(R.id.dotask).isEnabled());
		assertTrue(list.getAdapter().getView(1, bound, list).findViewById(R.id.dotask).isEnabled());
	}

	@Test
	public void followTheWechatAccount() throws Exception {
		// Registers a launcher activity for WeChat's package so that the follow screen's open
		// button can resolve and start it.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm");
		android.content.pm.ResolveInfo wechat = new android.content.pm.ResolveInfo();
		wechat.activityInfo = new android.content.pm.ActivityInfo();
		wechat.activityInfo.packageName = "com.tencent.mm";
		wechat.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, wechat);
		// The controller is kept so the test can pause and resume this screen later; start() is
		// not used, so there is no wait for the plans.
		org.robolectric.android.controller.ActivityController<Mission> screen = Robolectric.buildActivity(Mission.class).setup();
		mission = screen.get();
		tap("关注微信号");
		TaskFollow follow = Robolectric.buildActivity(TaskFollow.class, shadowOf(mission).getNextStartedActivity()).setup().get();
		TextView account = (TextView) follow.findViewById(R.id.tv_fir_tips);
		assertTrue(account.getText().toString().contains(OnlineParamsManager.get().getWechatMP()));
		TextView codeTips = (TextView) follow.findViewById(R.id.tv_sec_tips);
		// The code text starts as the template filled with an empty code; a change means the
		// server's code has arrived.
		waitFor(() -> !codeTips.getText().toString().equals(follow.getString(R.string.code_tips, "")));
		follow.findViewById(R.id.btn_open).performClick();
		// The open button copies the code to the clipboard, toasts, and starts WeChat, in that
		// order.
		String code = ((ClipboardManager) follow.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(codeTips.getText().toString().contains(code));
		assertEquals("兑换码已复制", ShadowToast.getTextOfLatestToast());
		assertEquals("com.tencent.mm", shadowOf(follow).getNextStartedActivity().getComponent().getPackageName());

		// the user sends the code to the account; back on Mission the task shows done
		HttpURLConnection mp = (HttpURLConnection) new URL(host + "mp/message?code=" + code).openConnection();
		mp.setRequestMethod("POST");
		assertEquals(200, mp.getResponseCode());
		// Pause and resume makes Mission reload its task states, which turns the follow row done.
		screen.pause().resume();
		waitFor(() -> rows().contains("关注微信号,送30金币 [已完成]"));
	}

	@Test
	public void weiboTaskWithTheSignInToken() throws Exception {
		start();
		// Counts the Weibo API calls made so far, so that only this test's requests are checked.
		int before = AbsOpenAPI.getRequested().size();
		tap("分享到微博");
		Bundle expired = new Bundle();
		expired.putString("access_token", "weibo-token");
		// A token that expires in 0 seconds is treated as unusable, so no API request is made.
		expired.putString("expires_in", "0");
		SsoHandler.giveToken(expired);
		assertEquals(before, AbsOpenAPI.getRequested().size());

		tap("分享到微博");
		Bundle token = new Bundle();
		token.putString("access_token", "weibo-token");
		token.putString("expires_in", "3600");
		SsoHandler.giveToken(token);
		waitForToast("任务完成,金币已到账");
		// A valid token leads to exactly two calls in order: first following the account, then
		// posting the status with the token.
		List<String> sent = AbsOpenAPI.getRequested().subList(before, before + 2);
		assertTrue(sent.get(0), sent.get(0).contains("friendships/create.json") && sent.get(0).contains("5418544841"));
		assertTrue(sent.get(1), sent.get(1).contains("statuses/update.json") && sent.get(1).contains("weibo-token"));
		assertTrue(rows().contains("分享到微博,赠送10金币 [已完成]"));
	}

	@Test
	public void notEnoughCoinsAndTheAppAd() throws Exception {
		// rec_app is the one recommended app that the not-enough-coins window lists.
		OnlineParamsManager.get().setOpVal("rec_app", "{'v':1,'p':'com.example.rec','n':'Rec App'}");
		start();
		View parent = mission.findViewById(R.id.mission);
		// The window's content children are read by position: 0 is the balance text, 1 the app
		// list, 2 the button that opens Mission.
		net.tr.wxtheme.manager.MoneyWallManager.get().showNotEnoughMoney(parent, mission, 600, null);
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		ListView apps = (ListView) ((ViewGroup) window.getContentView()).getChildAt(1);
		assertEquals("Rec App", apps.getAdapter().getItem(0).toString());
		((ViewGroup) window.getContentView()).getChildAt(2).performClick();
		assertEquals(Mission.class.getName(), shadowOf(mission).getNextStartedActivity().getComponent().getClassName());
		assertFalse(window.isShowing());

		// the app's ad dialog (AdsManager's public call): its name from the online params, install opens its download
		OnlineParamsManager.get().setOpVal("app_ads", "{'t':'Invite','n':'Ad App','i':'','d':'d','l':'weekly','u':'" + host + "static/help.html','b':1,'s':{}}");
		net.tr.wxtheme.manager.AdsManager.get().showAppAds(mission);
		android.app.Dialog ad = ShadowDialog.getLatestDialog();
		assertEquals("Ad App", ((TextView) ad.findViewById(R.id.tv_name)).getText().toString());
		ad.findViewById(R.id.btn_install).performClick();
		assertEquals(host + "static/help.html", shadowOf(mission).getNextStartedActivity().getDataString());

		// shown again from the next screen, after coins came in: that screen's window, the new balance
		mission.finish();
		start();
		// The balance is raised before the window is shown again, so the text must show the new
		// sum of balance and coupons, not a value kept from before.
		Env.get().setBalance(Env.get().getBalance() + 50);
		net.tr.wxtheme.manager.MoneyWallManager.get().showNotEnoughMoney(mission.findViewById(R.id.mission), mission, 600, null);
		window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup again = (ViewGroup) window.getContentView();
		// The window has to be built on the new Mission, not the finished one.
		assertTrue(again.getContext() == mission);
		assertTrue(((TextView) again.getChildAt(0)).getText().toString().endsWith("余额 " + (Env.get().getBalance() + Env.get().getCouponBalance())));
		window.dismiss();
	}

	@Test
	public void channelDecidesTheTasks() throws Exception {
		// Changes the channel in the app's manifest metadata, which decides which tasks are shown.
		Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		meta.putString("UMENG_CHANNEL", "youmi");
		start();
		// On this channel only that channel's own offer wall is left out of the five.
		assertEquals(1, rows().stream().filter(r -> r.startsWith("轻松免费赚取金币")).count());
		assertTrue(rows().contains("轻松免费赚取金币 有米 [赚金币]"));
		mission.finish();

		// no offer walls on a channel that doesn't show them, and no Weibo on Google Play
		meta.putString("UMENG_CHANNEL", "googleplay");
		OnlineParamsManager.get().setOpVal("task_list", "[{'pay':[]},{'offer':[{'text':'wall','button_text':'go','id':1}]},"
				+ "{'share':[{'text':'weibo','button_text':'go','id':15},{'text':'hidden','button_text':'go','id':4,'visible':0},{'text':'follow','button_text':'go','id':8}]}]");
		start();
		// The offer section goes away with its header. Task 15 (Weibo) is dropped on this channel,
		// and task 4 is dropped because visible is 0. The pay section still shows the server plans
		// and Donate although the pay list in the params is empty.
		assertEquals(Arrays.asList("# 充值金币", "100 coins [充值]", "600 coins [充值]", "Donate [充值]", "# 做任务赚金币", "follow [go]"), rows());
	}

	@Test
	public void checkinFromTheHomePromptOrGivingUp() throws Exception {
		// Home shows the check-in prompt as it opens; its check-in button leads into the same
		// confirm-and-share flow as the Mission row.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		android.app.Dialog tips = ShadowDialog.getLatestDialog();
		tips.findViewById(R.id.btn_checkin).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		wechatAnswers(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
		waitForToast(home.getString(R.string.msg_share_checkin_ok, 10));
		assertTrue(TaskManager.get().isCheckin());
		tips = ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(Home.class).setup();
		// Once today's check-in is done, a new Home opens no new prompt, so the newest dialog is
		// still the old one.
		assertEquals(tips, ShadowDialog.getLatestDialog());

		// another day, given up: no prompt again that day
		RuntimeEnvironment.getApplication().getSharedPreferences("net_tr_wxtheme_task", Context.MODE_PRIVATE).edit()
				.putString("check_in", "2000-01-01").commit();
		Robolectric.buildActivity(Home.class).setup();
		tips = ShadowDialog.getLatestDialog();
		// Closing the prompt also holds it back for the rest of that day, even though the check-in
		// was not made.
		tips.findViewById(R.id.ibtn_close).performClick();
		assertFalse(tips.isShowing());
		Robolectric.buildActivity(Home.class).setup();
		assertEquals(tips, ShadowDialog.getLatestDialog());
	}
}
