/*
 * Runs the theme detail screen ThemeInfo against the local server: liking, screenshots, buying
 * with coins, coupons and VIP prices, applying with and without root, cancelling, updating to a
 * newer version, and sharing. open() starts the screen with a listed theme and waits for the
 * server's details. use() taps the use button and waits until the screen's mask is hidden again.
 * The server's theme 2 costs 80 coins, or 40 for VIP users; theme 3 costs 500. Root.granted is
 * static and reset after each test.
 */
package net.tr.wxtheme.ui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static net.tr.wxtheme.ui.ThemesHelper.call;
import static net.tr.wxtheme.ui.ThemesHelper.press;
import static net.tr.wxtheme.ui.ThemesHelper.listed;
import static net.tr.wxtheme.ui.ThemesHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.toraysoft.widget.imageviewpager.ImageViewPager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.R;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXThemeManager;
import net.tr.wxtheme.model.MTheme;
import net.tr.wxtheme.ui.dialog.RootTips;
import net.tr.wxtheme.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.device.Root;
import stub.server.Server;

/** JOBS.md T1 to T5 from the theme detail screen, and the rules and errors they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ThemeInfoTest {

	@Before
	public void setUp() throws Exception {
		// Starts the server and signs up a user with 400 coins, as the balance checks below
		// expect.
		ThemesHelper.start();
	}

	@After
	public void tearDown() {
		Root.granted = false;
	}

	/** The detail screen of a theme tapped in a list, once the server's details are in. */
	static ThemeInfo open(MTheme theme) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeInfo.class).putExtra("themeInfo", theme);
		final ThemeInfo screen = Robolectric.buildActivity(ThemeInfo.class, intent).setup().get();
		// The details are in once the like state is set or the like button gets its listener;
		// either one shows the server has answered.
		waitFor(() -> screen.isLike || screen.iv_like.hasOnClickListeners());
		return screen;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void detailLikeAndScreenshots() throws Exception { // T1
		ThemeInfo screen = open(listed("1"));
		View root = screen.getWindow().getDecorView();
		assertEquals("Red Lantern", text(root, R.id.tv_name));
		int likes = Integer.parseInt(text(root, R.id.tv_like_count));
		screen.iv_like.performClick();
		// The count is compared as text with likes + 1, so it must update without a reload.
		waitFor(() -> text(root, R.id.tv_like_count).equals("" + (likes + 1)));
		assertTrue(screen.iv_like.isSelected());

		// The gallery's first child holds the screenshots; tapping the second one opens the
		// preview at position 1.
		ViewGroup shots = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.customImageGallery)).getChildAt(0);
		shots.getChildAt(1).performClick();
		Intent preview = shadowOf(screen).getNextStartedActivity();
		assertEquals(1, preview.getIntExtra("pos", 0));
		ImagePreview pages = Robolectric.buildActivity(ImagePreview.class, preview).setup().get();
		ImageViewPager pager = (ImageViewPager) pages.findViewById(R.id.image_preview_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		pager.getChildAt(0).performClick();
		assertTrue(pages.isFinishing());
	}

	@Test
	public void buyWithCoinsAndCoupons() throws Exception { // T2
		// 30 coupon coins from the WeChat account's code; the next user answer brings them
		String code = new JSONObject(call(l -> WXAPIHelper.get().getCouponcode(l))).getString("code");
		HttpURLConnection mp = (HttpURLConnection) new URL(C.WXTHEME_HOST + "mp/message?code=" + code).openConnection();
		assertEquals(200, mp.getResponseCode());
		call(l -> WXAPIHelper.get().bindMobile("13900000001", l));
		// 400 coins plus 30 coupons makes 430.
		assertEquals(430, Env.get().getBalance() + Env.get().getCouponBalance());

		ThemeInfo screen = open(listed("2"));
		assertEquals("80金币购买", screen.btn_use.getText().toString());
		screen.btn_use.performClick();
		assertEquals("取消", dialog().getButton(BUTTON_NEGATIVE).getText().toString());
		press(BUTTON_POSITIVE);
		waitFor(() -> screen.hadBuy);
		assertEquals("使用主题", screen.btn_use.getText().toString());
		// Buying theme 2 takes 80 from the sum of coins and coupons: 430 - 80 = 350.
		assertEquals(430 - 80, Env.get().getBalance() + Env.get().getCouponBalance());
	}

	@Test
	public void vipPriceWhereThereIsOne() throws Exception { // cost vs VIP price
		// VIP costs 300 of the 400 coins; theme 3 has no VIP price and still shows 500.
		call(l -> WXAPIHelper.get().buyVip(l));
		assertTrue(Env.get().isVip());
		assertEquals("500金币购买", open(listed("3")).btn_use.getText().toString());
		ThemeInfo screen = open(listed("2"));
		assertEquals("40金币购买", screen.btn_use.getText().toString());
		screen.btn_use.performClick();
		press(BUTTON_POSITIVE);
		waitFor(() -> screen.hadBuy);
		// 400 - 300 for VIP - 40 for theme 2 leaves 60.
		assertEquals(400 - 300 - 40, Env.get().getBalance() + Env.get().getCouponBalance());
	}

	@Test
	public void tooFewCoinsOpensTheMoneyWall() throws Exception { // errno 5006
		ThemeInfo screen = open(listed("3"));
		screen.btn_use.performClick();
		press(BUTTON_POSITIVE);
		// 500 is more than the 400 coins, so the server refuses (errno 5006) and the screen shows
		// the money wall over a mask.
		waitFor(() -> screen.view_pop_mask.getVisibility() == View.VISIBLE);
		PopupWindow wall = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(wall.isShowing());
		assertFalse(screen.hadBuy);
		assertEquals(400, Env.get().getBalance());
		wall.dismiss();
		// Dismissing the wall also hides the screen's mask.
		assertEquals(View.GONE, screen.view_pop_mask.getVisibility());
	}

	/** Taps the use button and waits until the task has ended. */
	static void use(ThemeInfo screen) throws Exception {
		screen.btn_use.performClick();
		// The mask shows as soon as the task starts, which is why the wait can only end after the
		// task ends.
		assertEquals(View.VISIBLE, screen.view_mask.getVisibility());
		waitFor(() -> screen.view_mask.getVisibility() == View.GONE);
	}

	@Test
	public void applyBoughtTheme() throws Exception { // T3
		Root.granted = true;
		ThemeInfo screen = open(listed("4"));
		assertEquals("使用主题", screen.btn_use.getText().toString());
		use(screen);
		// The fourth step's check shows once applying has run through.
		assertEquals(View.VISIBLE, screen.cb_step4.getVisibility());
		assertTrue(WXThemeManager.get().isUseTheme("4"));
		assertEquals("主题已经换好了！", shadowOf(dialog()).getMessage().toString());
		press(BUTTON_POSITIVE);
		assertEquals("重新打开微信后就能看到新主题", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noRootShowsRootHelp() throws Exception { // -901
		// Root is not granted here, so applying stops with the root help dialog and the theme
		// stays unused.
		use(open(listed("4")));
		assertTrue(ShadowDialog.getLatestDialog() instanceof RootTips);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(WXThemeManager.get().isUseTheme("4"));
	}

	@Test
	public void themeInUseButNotBoughtOpensTheBuyDialog() throws Exception { // errno 5002
		Root.granted = true;
		call(l -> WXAPIHelper.get().buyTheme("2", l));
		use(open(listed("2")));
		assertTrue(WXThemeManager.get().isUseTheme("2"));

		// The theme stays in use on the device, so the new user sees the use button; the server
		// then refuses the package with 5002 and the screen turns to buying.
		ThemesHelper.signUp(); // another user, who has not bought it
		ThemeInfo screen = open(listed("2"));
		assertEquals("使用主题", screen.btn_use.getText().toString());
		use(screen);
		assertEquals("你还没有购买这个主题", ShadowToast.getTextOfLatestToast());
		assertEquals("购买主题", shadowOf(dialog()).getTitle().toString());
		assertEquals("80金币购买", screen.btn_use.getText().toString());
	}

	@Test
	public void backCancelsTheApply() throws Exception { // cancel
		Root.granted = true;
		ThemeInfo screen = open(listed("4"));
		screen.btn_use.performClick();
		// Back during applying asks first; positive confirms the cancel and closes the screen.
		screen.onBackPressed();
		assertEquals("继续", dialog().getButton(BUTTON_NEGATIVE).getText().toString());
		press(BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		// Waits for the same package request the screen made, so the screen's own answer has also
		// come in before the checks.
		call(l -> WXAPIHelper.get().getThemePackage("4", null, l)); // the screen's answer is in too
		assertFalse(WXThemeManager.get().isDoTask(screen.themeTaskId));
		assertFalse(WXThemeManager.get().isUseTheme("4"));
	}

	@Test
	public void newerVersionIsOffered() throws Exception { // T4
		Root.granted = true;
		call(l -> WXAPIHelper.get().buyTheme("2", l));
		use(open(listed("2")));
		assertEquals("2", WXThemeManager.get().getUseThemeVersion());

		// the server's catalog moves the theme to version 3, with a new package
		Field catalog = Server.class.getDeclaredField("themes");
		catalog.setAccessible(true);
		JSONObject theme = ((JSONArray) catalog.get(LocalServer.server)).getJSONObject(1);
		assertEquals("2", theme.getString("id"));
		theme.put("version", 3).put("bundle", "theme1.zip");
		try (ZipFile zip = new ZipFile("stubs/stub/server/data/static/theme1.zip")) {
			ThemeInfo screen = open(listed("2"));
			// The version difference is found after the screen loads, so the update label is
			// awaited.
			waitFor(() -> screen.btn_use.getText().toString().equals("更新主题"));
			use(screen);
			assertEquals("3", WXThemeManager.get().getUseThemeVersion());
			assertEquals("使用主题", screen.btn_use.getText().toString());
			File applied = new File(WXThemeManager.get().getWechatThemeFolder(), "drawable/title_bg.png");
			// The applied file must match the new package's entry byte for byte, which shows
			// theme1.zip was unpacked into WeChat's theme folder.
			assertArrayEquals(zip.getInputStream(zip.getEntry("drawable/title_bg.png")).readAllBytes(), Files.readAllBytes(applied.toPath()));
		} finally {
			// The catalog is shared by all tests on this server, so theme 2 is put back even if an
			// assertion fails.
			theme.put("version", 2).put("bundle", "theme2.zip");
		}
	}

	/** WeChat's answer to a share, handed to the app's callback activity. */
	static void answerShare() {
		// The response is left with its default fields, which the app treats as a completed share.
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		// Unlike Mission's helper, the looper is not idled afterwards; the checks that follow rely
		// on the callback closing the share dialog during setup.
		Robolectric.buildActivity(WXEntryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)).setup();
	}

	@Test
	public void shareToChatAndMoments() throws Exception { // T5
		ThemeInfo screen = open(listed("1"));
		BaseReq before = WXAPIFactory.getLastReq();
		screen.view_gift.performClick();
		// The gift dialog's first item shares to a chat (session scene) with the theme's name in
		// the title.
		shadowOf(dialog()).clickOnItem(0);
		waitFor(() -> WXAPIFactory.getLastReq() != before);
		SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertTrue(chat.message.title.contains("Red Lantern"));
		// A progress dialog stays up until WeChat's answer comes back.
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "sharing..."
		answerShare();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Button share = (Button) screen.getActionBar().getCustomView().findViewById(R.id.ibtn_addactionbar);
		share.performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) window.getContentView().findViewById(R.id.ll_container)).getChildAt(1).performClick();
		// Choosing the second way closes the popup and shares to Moments (timeline scene).
		assertFalse(window.isShowing());
		waitFor(() -> WXAPIFactory.getLastReq() != chat);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.getLastReq()).scene);
		answerShare();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
