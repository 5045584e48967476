/*
 * Runs every family of WXAPIHelper and PaymentApi calls against the local server, which
 * LocalServer starts once for the class. signUp gives each test a new signed-up user. call runs
 * one request with a fresh Answer and pumps the main looper until that request succeeds or fails.
 * Answer records the callbacks in order and asserts that each one runs on the main thread. Results
 * are checked through the answer JSON, and through the Env, Cache and manager state the helper
 * updates. Direct HTTP or SQLite access is used where the server's or the database's side must be
 * seen.
 */
package net.tr.wxtheme.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.api.PaymentApi;
import net.tr.wxtheme.api.WXBaseAPI;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.common.MD5;
import net.tr.wxtheme.model.MThemePackage;
import net.tr.wxtheme.utils.Cache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Each family of server calls through WXAPIHelper against the local server replacement. */
@RunWith(RobolectricTestRunner.class)
public class WXAPIHelperTest {
	/**
	 * The base URL of the local server, kept so that signUp can restore C.WXTHEME_HOST after a
	 * test points it elsewhere.
	 */
	static String host;

	/** The answers to one call, each checked to come on the main thread. */
	static class Answer implements WXAPIHelper.OnResponseListener, WXBaseAPI.RequestListener<String> {
		/**
		 * Callback names in arrival order, e.g. cache then success for a cached list.
		 */
		List<String> order = new ArrayList<String>();
		String success, error;

		public void onCache(String data) {
			main("cache");
		}

		public void onSuccess(String data) {
			main("success");
			success = data;
		}

		public void onError(String text) {
			main("error");
			error = text;
		}

		/**
		 * The Volley-side callbacks are routed into onSuccess and onError, so both listener types
		 * fill the same fields.
		 */
		public void onResponse(String data) {
			onSuccess(data);
		}

		public void onErrorResponse(VolleyError e) {
			onError(WXAPIHelper.getErrorText(e));
		}

		/**
		 * Fails the test from inside the callback if the callback runs off the main thread.
		 */
		void main(String what) {
			assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
			order.add(what);
		}

		JSONObject json() throws JSONException {
			// The error text, if there is one, becomes the failure message.
			assertNull(error, error);
			return new JSONObject(success);
		}

		JSONArray array() throws JSONException {
			assertNull(error, error);
			return new JSONArray(success);
		}

		/**
		 * Errors come back as JSON text with an errno field; a success here fails the test.
		 */
		int errno() throws JSONException {
			assertNull(success);
			return new JSONObject(error).getInt("errno");
		}
	}

	interface Call {
		void run(Answer a) throws Exception;
	}

	/**
	 * Returns on the first success or error; a cache callback on its own does not end the wait.
	 */
	static Answer call(Call c) throws Exception {
		final Answer a = new Answer();
		c.run(a);
		waitFor(() -> a.success != null || a.error != null);
		return a;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of idling and a 5 ms sleep, then the condition is asserted one more
		// time.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("no answer", done.getAsBoolean());
	}

	/**
	 * Reads a URL's whole body as UTF-8, used to fetch what the server stored.
	 */
	static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// LocalServer starts the server only once, so other test classes in the same run share it.
		host = LocalServer.start();
	}

	@Before
	public void signUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Restores the host, which onlineParamsAndHostFailover points at a dead port.
		C.WXTHEME_HOST = host;
		Env.get().logout();
		// Logging out first makes signup create a new user, so each test starts with a fresh
		// account and its starting balance of 400.
		call(a -> WXAPIHelper.get().signup(a)).json();
	}

	@Test
	public void onlineParamsAndHostFailover() throws Exception {
		WXAPIHelper.get().onlineParamsSync();
		// The online parameters arrive asynchronously; the Qiniu host they set is the server's
		// files/ path.
		waitFor(() -> (host + "files/").equals(OnlineParamsManager.get().getQiniuHost()));
		assertEquals(host + "static/splash.png", OnlineParamsManager.get().getSplash().getString("image"));
		assertEquals(host + "static/help.html", OnlineParamsManager.get().getLocusHelpUrl());

		// a host that is down: the call fails without an answer, and the host after it in the list takes over
		ServerSocket socket = new ServerSocket(0);
		// The port was taken from the system and is released on the next line, so nothing listens
		// on it and connections are refused.
		String down = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		socket.close();
		// Both orders of the host list are tried, so the switch does not depend on where the live
		// host sits in the list.
		for (String hosts : new String[] { host + "," + down, down + "," + host }) {
			OnlineParamsManager.get().setOpVal("avaible_api_hosts", hosts);
			C.WXTHEME_HOST = down;
			NetManager.get().init();
			Answer failed = call(a -> WXAPIHelper.get().getVipCost(a));
			assertNull(failed.success);
			assertNotNull(failed.error);
			// The failed call moved C.WXTHEME_HOST to the live host; the list itself serves as the
			// assertion message.
			assertEquals(hosts, host, C.WXTHEME_HOST);
			// The retry on the live host answers, with a VIP cost of 300.
			assertEquals(300, call(a -> WXAPIHelper.get().getVipCost(a)).json().getInt("cost"));
		}
	}

	@Test
	public void signupAndBindings() throws Exception {
		String first = Env.get().getUserId();
		// A new user starts with 400 coins and no bound phone.
		assertEquals(400, Env.get().getBalance());
		assertFalse(Env.get().isBindPhoneNum());
		call(a -> WXAPIHelper.get().bindMobile("13800000001", a)).json();
		assertEquals("13800000001", Env.get().getPhoneNum());
		call(a -> WXAPIHelper.get().bindWechat("wx-1", new JSONObject().put("nickname", "Wei"), a)).json();
		assertEquals("Wei", Env.get().getWechatName());

		// after log-out a new user; the bound phone signs in to the first account again
		Env.get().logout();
		call(a -> WXAPIHelper.get().signup(a)).json();
		assertNotEquals(first, Env.get().getUserId());
		assertFalse(Env.get().isBindPhoneNum());
		call(a -> WXAPIHelper.get().bindMobile("13800000001", a)).json();
		// Binding the first account's phone from a new user switches to the first account, whose
		// earlier WeChat binding is still there.
		assertEquals(first, Env.get().getUserId());
		assertTrue(Env.get().isWechatBinded());

		// QQ: the sign-in answers, then the QQ account is bound
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		Answer qq = new Answer();
		WXAPIHelper.get().qqLogin(activity, qq);
		// signIn on the QQ platform completes the sign-in that qqLogin started, which ends in the
		// answer and the stored QQ name.
		ShareSDK.getPlatform(activity, "QQ").signIn("qq-1", "Qi");
		waitFor(() -> qq.success != null);
		assertEquals("Qi", Env.get().getQQname());
	}

	@Test
	public void themeListsArePagedAndCached() throws Exception {
		Answer first = call(a -> WXAPIHelper.get().getThemeList(1, null, a));
		// Page 1 of kind 1 holds three themes, starting with id 2.
		assertEquals(3, first.array().length());
		assertEquals("2", first.array().getJSONObject(0).getString("id"));
		// The cache key is the hash code of the API path plus its query, so page and kind are both
		// part of the key.
		assertEquals(first.success, Cache.getJsonCacheValue((C.API_THEME + "?api.page=1&kind=1").hashCode()));
		// A second request for the same page answers first from the cache, then from the server.
		assertEquals(Arrays.asList("cache", "success"), call(a -> WXAPIHelper.get().getThemeList(1, null, a)).order);
		// Page 2 holds the one remaining theme.
		assertEquals(1, call(a -> WXAPIHelper.get().getThemeList(2, null, a)).array().length());
		// With the "new" argument, theme 4 comes first.
		assertEquals("4", call(a -> WXAPIHelper.get().getThemeList(1, "new", a)).array().getJSONObject(0).getString("id"));
		// The official list is kind 0 and is cached under its own key.
		assertEquals(2, call(a -> WXAPIHelper.get().getOfficialThemeList(1, a)).array().length());
		assertNotNull(Cache.getJsonCacheValue((C.API_THEME + "?api.page=1&kind=0").hashCode()));
	}

	@Test
	public void buyingLikingAndPackages() throws Exception {
		// Asking for the packages of a theme the user has not bought gives errno 5002.
		assertEquals(5002, call(a -> WXAPIHelper.get().getThemePackage("2", null, a)).errno());
		JSONObject bought = call(a -> WXAPIHelper.get().buyTheme("2", a)).json();
		// Buying theme 2 costs 80 and returns version 2.
		assertEquals(80, bought.getInt("cost"));
		assertEquals("2", bought.getString("version"));
		JSONArray packages = call(a -> WXAPIHelper.get().getThemePackage("2", null, a)).array();
		assertEquals(6, packages.length());
		// The first package's bundle URL serves a zip whose first entry lies under drawable/.
		try (ZipInputStream zip = new ZipInputStream(new URL(packages.getJSONObject(0).getString("bundle")).openStream())) {
			assertTrue(zip.getNextEntry().getName().startsWith("drawable/"));
		}
		// Asking with version 2, the version just bought, gives no packages.
		assertEquals(0, call(a -> WXAPIHelper.get().getThemePackage("2", "2", a)).array().length());
		assertEquals("2", call(a -> WXAPIHelper.get().getMyTheme(1, a)).array().getJSONObject(0).getString("id"));
		// Buying theme 3 is refused with errno 5006.
		assertEquals(5006, call(a -> WXAPIHelper.get().buyTheme("3", a)).errno());

		JSONObject info = call(a -> WXAPIHelper.get().getThemeInfo("2", a)).json();
		assertEquals(1, info.getInt("purchase"));
		assertEquals(0, info.getInt("like"));
		int likes = info.getJSONObject("extra").getInt("like_cnt");
		assertEquals(likes + 1, call(a -> WXAPIHelper.get().doThemeLike("2", a)).json().getInt("like_cnt"));
		// A second like leaves like_cnt at one above the starting count, so each user adds at most
		// one like.
		assertEquals(likes + 1, call(a -> WXAPIHelper.get().doThemeLike("2", a)).json().getInt("like_cnt"));
		assertEquals(1, call(a -> WXAPIHelper.get().getThemeInfo("2", a)).json().getInt("like"));
	}

	@Test
	public void vipFromCoins() throws Exception {
		// Before VIP, the DIY check is refused with errno 4006.
		assertEquals(4006, call(a -> WXAPIHelper.get().isCanAddDIYTheme(a)).errno());
		assertEquals(0, call(a -> WXAPIHelper.get().getVipCost(a)).json().getInt("vip"));
		call(a -> WXAPIHelper.get().buyVip(a)).json();
		assertTrue(Env.get().isVip());
		// VIP takes 300 of the 400 coins, leaving 100.
		assertEquals(100, Env.get().getBalance());
		assertEquals(1, call(a -> WXAPIHelper.get().getVipCost(a)).json().getInt("vip"));
		assertEquals(3, call(a -> WXAPIHelper.get().isCanAddDIYTheme(a)).json().getInt("quota"));
		// For a VIP, theme 1 costs nothing.
		assertEquals(0, call(a -> WXAPIHelper.get().buyTheme("1", a)).json().getInt("cost"));

		Env.get().logout();
		call(a -> WXAPIHelper.get().signup(a)).json();
		call(a -> WXAPIHelper.get().buyTheme("1", a)).json();
		call(a -> WXAPIHelper.get().buyTheme("2", a)).json();
		// A new user who has bought themes 1 and 2 is refused VIP with errno 5006 and stays
		// without it.
		assertEquals(5006, call(a -> WXAPIHelper.get().buyVip(a)).errno());
		assertFalse(Env.get().isVip());
	}

	@Test
	public void diyTemplatesUploadsAndRecords() throws Exception {
		call(a -> WXAPIHelper.get().buyVip(a)).json();
		// Two templates on page 1, cached under the template path and page.
		assertEquals(2, call(a -> WXAPIHelper.get().getTemplateList(1, a)).array().length());
		assertNotNull(Cache.getJsonCacheValue((C.API_TEMPLATE_LIST + "?api.page=1").hashCode()));

		// the Qiniu replacement uploads with a token of the server's
		String token = call(a -> WXAPIHelper.get().getUploadToken(a)).json().getString("uptoken");
		// A temporary file holds the bytes the server must later serve back.
		File file = File.createTempFile("thumb", ".jpg");
		Files.write(file.toPath(), "picture".getBytes());
		final ResponseInfo[] infos = new ResponseInfo[2];
		// The first upload uses the server's token and the second a made-up one; only the first is
		// accepted.
		new UploadManager().put(file.getPath(), "diy_7_thumb.jpg", token, (k, info, json) -> infos[0] = info, null);
		new UploadManager().put(file.getPath(), "diy_7_other.jpg", "forged", (k, info, json) -> infos[1] = info, null);
		waitFor(() -> infos[0] != null && infos[1] != null);
		assertTrue(infos[0].isOK());
		assertFalse(infos[1].isOK());
		// The accepted upload is served back from files/ under its key.
		assertEquals("picture", read(host + "files/diy_7_thumb.jpg"));

		JSONArray images = new JSONArray().put(new JSONObject().put("image_type", "thumb").put("image_url", host + "files/diy_7_thumb.jpg"));
		call(a -> WXAPIHelper.get().updateDIYTheme("7", images, a)).json();
		// A local entry with id 8 is set before the list is read.
		DIYManager.get().setLocalData(new JSONArray().put(new JSONObject().put("id", 8)));
		Answer mine = call(a -> WXAPIHelper.get().getMyDIYTheme(a));
		// The list is answered first from the cache, then from the server.
		assertEquals(Arrays.asList("cache", "success"), mine.order);
		// Of the entries read, the first is online and the second is not.
		assertTrue(mine.array().getJSONObject(0).getBoolean("is_online"));
		assertFalse(mine.array().getJSONObject(1).getBoolean("is_online"));

		// The status is 3 before use; after useDIYTheme it is 4, with diyid 7.
		assertEquals("3", call(a -> WXAPIHelper.get().isCanUseDIYTheme(a)).json().getJSONArray("data").getJSONObject(0).getString("status"));
		call(a -> WXAPIHelper.get().useDIYTheme("7", a)).json();
		JSONObject status = call(a -> WXAPIHelper.get().isCanUseDIYTheme(a)).json();
		assertEquals("4", status.getJSONArray("data").getJSONObject(0).getString("status"));
		assertEquals("7", status.getString("diyid"));
		// All versions give six packages; the current version gives one.
		assertEquals(6, call(a -> WXAPIHelper.get().getDIYPackage(MThemePackage.Wechat.VERSIONS_ALL, a)).json().getJSONArray("package").length());
		assertEquals(1, call(a -> WXAPIHelper.get().getDIYPackage(MThemePackage.Wechat.VERSIONS_CURRENT, a)).json().getJSONArray("package").length());

		call(a -> WXAPIHelper.get().deleteDIYTheme("7", a)).json();
		// After theme 7 is deleted, one entry is left.
		assertEquals(1, call(a -> WXAPIHelper.get().getMyDIYTheme(a)).array().length());
		// With the VIP quota of three, three themes are accepted, and a fourth is refused with
		// errno 4007, as is the add check.
		for (String id : new String[] { "1", "2", "3" }) {
			call(a -> WXAPIHelper.get().updateDIYTheme(id, images, a)).json();
		}
		assertEquals(4007, call(a -> WXAPIHelper.get().updateDIYTheme("4", images, a)).errno());
		assertEquals(4007, call(a -> WXAPIHelper.get().isCanAddDIYTheme(a)).errno());
	}

	@Test
	public void taskClaimsAndCouponCode() throws Exception {
		JSONObject checkin = call(a -> WXAPIHelper.get().doTask("check_in", a)).json();
		assertTrue(checkin.getBoolean("valid"));
		// Check-in pays 10 coins, so 400 becomes 410; share_wechat then adds another 10 for 420.
		assertEquals(10, checkin.getInt("cost"));
		assertEquals(410, Env.get().getBalance());
		assertTrue(TaskManager.get().isCheckin());
		// A second check-in on the same day is not valid, and neither is bind_mobile.
		assertFalse(call(a -> WXAPIHelper.get().doTask("check_in", a)).json().getBoolean("valid"));
		assertFalse(call(a -> WXAPIHelper.get().doTask("bind_mobile", a)).json().getBoolean("valid"));
		call(a -> WXAPIHelper.get().doTask("share_wechat", a)).json();
		assertTrue(TaskManager.get().isTaskDone("share_wechat"));
		assertEquals(420, Env.get().getBalance());

		// the code sent to the WeChat account gives the coupon once; then the code is refused (5009)
		String code = call(a -> WXAPIHelper.get().getCouponcode(a)).json().getString("code");
		// The message is sent straight to the server over HTTP; a 200 shows it was taken.
		HttpURLConnection mp = (HttpURLConnection) new URL(host + "mp/message?code=" + code).openConnection();
		mp.setRequestMethod("POST");
		assertEquals(200, mp.getResponseCode());
		assertEquals(5009, call(a -> WXAPIHelper.get().getCouponcode(a)).errno());
	}

	@Test
	public void wallpapersPlansAppsAndPushes() throws Exception {
		JSONArray catalogs = call(a -> WXAPIHelper.get().getImagelibcatalog(a)).array();
		assertEquals(2, catalogs.length());
		String id = catalogs.getJSONObject(0).getString("id");
		// With a page size of 2, the first catalog's three images split into pages of 2 and 1.
		assertEquals(2, call(a -> WXAPIHelper.get().getImageLib(id, 1, 2, a)).array().length());
		assertEquals(1, call(a -> WXAPIHelper.get().getImageLib(id, 2, 2, a)).array().length());
		assertEquals(3, call(a -> WXAPIHelper.get().getPlan(a)).array().length());
		// Icon URLs point at the local server's static path.
		assertEquals(host + "static/app.png", call(a -> WXAPIHelper.get().getAppRecommend(a)).array().getJSONObject(0).getString("icon"));
		assertTrue(call(a -> WXAPIHelper.get().getWechatConfig(a)).json().getJSONObject("drawables").has("welcome"));

		WXAPIHelper.get().getSimulatePush();
		// The fetched push reaches LocusManager's local list asynchronously.
		waitFor(() -> LocusManager.get().getLocalSimulatePush().size() == 1);

		// yesterday's WeChat opens are reported, then marked as pushed
		SQLiteDatabase db = SQLiteDatabase.openDatabase(FileManager.get().getAppInfoFolder() + MD5.md5(Env.get().getUsername())
				+ "/wxtheme.db", null, SQLiteDatabase.OPEN_READWRITE);
		// The user's database sits under the app info folder, in a directory named by the MD5 of
		// the user name; a row for a past day with count 3 is inserted directly.
		db.execSQL("insert into wechattimes (date, count) values ('20150101', 3)");
		WXAPIHelper.get().pushWechatOpenCount(LocusManager.get().getPushWechatOpenTimeList());
		// The list empties once the server has answered and the rows are marked.
		waitFor(() -> LocusManager.get().getPushWechatOpenTimeList().isEmpty());
		db.close();
	}

	@Test
	public void ordersAndSigns() throws Exception {
		// The order id from this call feeds the pay-info call.
		String id = call(a -> PaymentApi.payOrderWechat("p2", a)).json().getString("id");
		JSONObject pay = call(a -> PaymentApi.payInfoWechat("p2", id, a)).json();
		// prepay_id is wx plus the order id, and the sign is 32 characters long.
		assertEquals("wx" + id, pay.getString("prepay_id"));
		assertEquals(32, pay.getString("sign").length());
		assertNotNull(call(a -> PaymentApi.payOrder("p1", a)).json().getString("id"));
		assertTrue(call(a -> PaymentApi.paySign("text", a)).json().getJSONObject("data").has("en_words"));
		// An unknown product and an unknown order id are both refused with errno 4004.
		assertEquals(4004, call(a -> PaymentApi.payOrder("none", a)).errno());
		assertEquals(4004, call(a -> PaymentApi.payInfoWechat("p2", "o1", a)).errno());
	}
}
