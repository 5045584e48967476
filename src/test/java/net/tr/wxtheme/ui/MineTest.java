/*
 * Runs the account screen Mine end to end against the local server. It covers sign-up, binding by
 * phone, QQ and WeChat, logout, the error paths, links, recommended apps, cache clearing and the
 * per-user database. Before each test, newDeviceUser starts the server, sets a device id and signs
 * up, and waitFor pumps the main looper while polling a condition. WeChat's web sign-in is
 * answered by an in-process HTTP server reached through a URL handler factory, and WeChat's app
 * reply is fed to WXEntryActivity as a bundle. BillTest reuses waitFor and newDeviceUser.
 */
package net.tr.wxtheme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import net.tr.wxtheme.App;
import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.R;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.common.MD5;
import net.tr.wxtheme.manager.FileManager;
import net.tr.wxtheme.manager.UserManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** JOBS.md A1, A2, A4, A5: the account screen Mine, as a user runs it, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/**
	 * Each round idles the main looper and sleeps 5 ms, so callbacks posted to the main thread run
	 * while background requests finish. After 1000 rounds it fails with "no answer".
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("no answer", done.getAsBoolean());
	}

	static void setDeviceId(String id) {
		// Writes the secure ANDROID_ID setting. bindErrors sets it to null to reach the no-device
		// message.
		Settings.Secure.putString(App.getApp().getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	/** A new device user, signed up at the local server (A5). */
	static void newDeviceUser() throws Exception {
		// The server must be running and storage mounted before sign-up. logout clears the
		// previous user so that signup(null) registers a new one, and the wait ends once Env
		// reports it.
		LocalServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setDeviceId("device-1");
		Env.get().logout();
		WXAPIHelper.get().signup(null);
		waitFor(() -> Env.get().isSignup());
	}

	/** The item of the login list (R.array.binds) that btn_bind opens. */
	static void bindBy(Mine mine, int which) {
		mine.findViewById(R.id.btn_bind).performClick();
		// Items are picked by index: the tests use 0 for phone, 1 for QQ and 2 for WeChat.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(which);
	}

	/** Types the phone into the SMS stand-in's dialog and confirms it. */
	static void enterPhone(String phone) {
		AlertDialog page = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(page).getView()).setText(phone);
		page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** WeChat's sign-in web API (api.weixin.qq.com, not rebuilt): this run's own answers for the user Wei. */
	static void answerWechatSignIn() throws IOException {
		// The server and the URL handler factory are set up once per JVM, because
		// URL.setURLStreamHandlerFactory throws an Error on a second call. The system property
		// records that setup has already happened.
		if (System.getProperty("test.wechat.web") != null) {
			return;
		}
		// Port 0 lets the system choose a free port, which is read back after start.
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/sns/", ex -> {
			// Paths ending in access_token get a token and an open id. Every other /sns/ path gets
			// the profile, which has an empty head image URL.
			byte[] b = (ex.getRequestURI().getPath().endsWith("access_token") ? "{\"access_token\":\"t1\",\"openid\":\"wx-open-1\"}"
					: "{\"openid\":\"wx-open-1\",\"nickname\":\"Wei\",\"headimgurl\":\"\"}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		web.start();
		final int port = web.getAddress().getPort();
		System.setProperty("test.wechat.web", "" + port);
		// Only https gets the custom handler, and returning null leaves other protocols to their
		// default handlers. Requests to the WeChat API host are rewritten to plain HTTP on the
		// local port, keeping path and query, and any other https host fails.
		URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				if (!"api.weixin.qq.com".equals(u.getHost())) {
					throw new IOException("no network here: " + u);
				}
				return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
			}
		});
	}

	/** WeChat's answer to the sign-in request, handed to the app's callback activity. */
	static void answerWechat(int errCode) {
		SendAuth.Req req = (SendAuth.Req) WXAPIFactory.getLastReq();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = "code-1";
		// The reply copies the state of the last request the app sent, so it answers that request.
		resp.state = req.state;
		Bundle b = new Bundle();
		resp.toBundle(b);
		// Only create() runs; the callback activity receives the reply through the intent extras.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(b)).create();
	}

	@Before
	public void setUp() throws Exception {
		newDeviceUser();
	}

	/** A5: the sign-up fills Env and opens the user's own database. */
	@Test
	public void signupFillsEnvAndDatabase() {
		// A fresh sign-up is expected to start with a balance of 400. The user key is the MD5 of
		// the user name, and the database file lives under that key.
		assertEquals(400, Env.get().getBalance());
		assertEquals(MD5.md5(Env.get().getUsername()), UserManager.get().getUser());
		assertTrue(new File(FileManager.get().getAppInfoFolder() + UserManager.get().getUser(), "wxtheme.db").exists());
	}

	/** A1: bind by phone (through the bind tip), log out and sign up again, then QQ and WeChat. */
	@Test
	public void bindLogOutAndBindAgain() throws Exception {
		String first = Env.get().getUserId();
		Mine mine = Robolectric.buildActivity(Mine.class).setup().get();
		assertTrue(text(mine, R.id.tv_app_info).endsWith("ID:" + first));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		enterPhone("13800000009");
		waitFor(() -> "13800000009".equals(text(mine, R.id.tv_account)));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_logout).getVisibility());

		mine.findViewById(R.id.btn_logout).performClick();
		// Logout shows the bind row again and signs up a new device user in the background, so the
		// id changes and the info line catches up.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.view_bind).getVisibility());
		waitFor(() -> Env.get().isSignup());
		assertNotEquals(first, Env.get().getUserId());
		waitFor(() -> text(mine, R.id.tv_app_info).endsWith("ID:" + Env.get().getUserId()));

		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// The QQ package is installed on the shadow package manager before item 1 is chosen.
		// signIn on the QQ platform then supplies the account.
		shadowOf(mine.getPackageManager()).installPackage(qq);
		bindBy(mine, 1);
		ShareSDK.getPlatform(mine, "QQ").signIn("qq-9", "Qi");
		waitFor(() -> "Qi".equals(text(mine, R.id.tv_account)));

		mine.findViewById(R.id.btn_logout).performClick();
		waitFor(() -> Env.get().isSignup());
		// Must run before the reply, so that the token and profile requests reach the local
		// server.
		answerWechatSignIn();
		bindBy(mine, 2);
		answerWechat(SendAuth.Resp.ErrCode.ERR_OK);
		waitFor(() -> "Wei".equals(text(mine, R.id.tv_account)));
	}

	/** Error paths: no device id, the server refusing the bind, a cancelled or failed WeChat login. */
	@Test
	public void bindErrors() throws Exception {
		Mine mine = Robolectric.buildActivity(Mine.class).setup().get();
		setDeviceId(null);
		mine.findViewById(R.id.btn_bind).performClick();
		// With no device id, the bind button shows the aco_no_device alert instead of the login
		// list.
		assertEquals(mine.getString(R.string.aco_no_device), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		setDeviceId("device-1");
		bindBy(mine, 0);
		enterPhone("");
		waitFor(() -> mine.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Env.get().isBindPhoneNum());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.view_bind).getVisibility());

		ShadowToast.reset();
		bindBy(mine, 2);
		answerWechat(SendAuth.Resp.ErrCode.ERR_USER_CANCEL);
		// A cancelled reply also ends in login_failed and closes the loading dialog.
		assertEquals(mine.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

		// WeChat reports an error: the loading goes and the user is told
		ShadowToast.reset();
		bindBy(mine, 2);
		answerWechat(SendAuth.Resp.ErrCode.ERR_COMM);
		assertEquals(mine.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	/** A2: Mine's links open their screens, the recommended apps come from the server, the cache is cleared. */
	@Test
	public void linksAppsAndCache() throws Exception {
		// 2048 bytes in the user's theme folder give the size tv_cache shows, compared through the
		// same Formatter call.
		File cached = new File(FileManager.get().getThemeFolder() + Env.get().getUsername(), "t.zip");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[2048]);
		Mine mine = Robolectric.buildActivity(Mine.class).setup().get();
		// Views and screens are paired by index, and each click must start the matching activity.
		int[] views = { R.id.view_vip, R.id.view_pay_record, R.id.view_theme_self, R.id.view_theme_default, R.id.view_help };
		Class<?>[] screens = { Vip.class, Bill.class, Self.class, ThemeDefault.class, MyWebView.class };
		for (int i = 0; i < views.length; i++) {
			mine.findViewById(views[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		}
		mine.getActionBar().getCustomView().findViewById(R.id.ibtn_addactionbar).performClick();
		assertEquals(Setting.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		// no debug link configured: the debug row opens nothing
		mine.findViewById(R.id.view_debug).performClick();
		assertNull(shadowOf(mine).getNextStartedActivity());

		ViewGroup apps = mine.findViewById(R.id.view_rec_apps);
		// The recommended apps arrive from the server asynchronously, so the test waits for both
		// rows. The first row opens the help page.
		waitFor(() -> apps.getChildCount() == 2);
		assertEquals("Lock Helper", text(apps.getChildAt(0), R.id.tv_app_name));
		apps.getChildAt(0).performClick();
		assertEquals(C.WXTHEME_HOST + "static/help.html", shadowOf(mine).getNextStartedActivity().getDataString());

		assertEquals(Formatter.formatFileSize(mine, 2048), text(mine, R.id.tv_cache));
		mine.findViewById(R.id.view_cache).performClick();
		// Clearing sets the label to empty text rather than a zero size, and it deletes the cached
		// file.
		assertEquals("", text(mine, R.id.tv_cache));
		assertFalse(cached.exists());
	}

	/** A4: each user has an own database; signed out the screens still open, and the bound phone brings the first user's rows back. */
	@Test
	public void userDatabaseAcrossLogOutAndSignup() throws Exception {
		String first = Env.get().getUserId();
		Robolectric.buildActivity(Mine.class).setup();
		// A freshly signed-up user sees the bind tip. bindMobile then records the phone in Env.
		assertTrue(Env.get().isShowBindTips());
		WXAPIHelper.get().bindMobile("13800000008", null);
		waitFor(() -> Env.get().isBindPhoneNum());

		Env.get().logout();
		// With no current user after logout, Mine, Setting and Bill must still build.
		assertNull(UserManager.get().getUser());
		Mine signedOut = Robolectric.buildActivity(Mine.class).setup().get();
		assertEquals(View.VISIBLE, signedOut.findViewById(R.id.view_bind).getVisibility());
		Robolectric.buildActivity(Setting.class).setup();
		Robolectric.buildActivity(Bill.class).setup();

		WXAPIHelper.get().signup(null);
		waitFor(() -> Env.get().isSignup());
		// The new sign-up starts with the tip off. Binding the first user's phone switches back to
		// that user's id, and the tip state comes back with that user's data.
		assertFalse(Env.get().isShowBindTips());
		WXAPIHelper.get().bindMobile("13800000008", null);
		waitFor(() -> first.equals(Env.get().getUserId()));
		assertTrue(Env.get().isShowBindTips());
	}
}
