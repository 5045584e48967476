/*
 * Starts each test from a known state and blocks on asynchronous work. start() brings up the local
 * server, clears static state left by earlier tests, signs up a new user and installs a fake
 * WeChat package. call() wraps one listener-based WXAPIHelper request and returns its answer once
 * waitFor() has pumped the main looper until it arrives; signUp() and listed() are built on
 * call().
 */
package net.tr.wxtheme.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.ImageManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.model.MTheme;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The themes tests' start: the local server, a new user, WeChat 6.5.3 on the phone; waiting. */
public class ThemesHelper {
	public interface Call {
		void run(WXAPIHelper.OnResponseListener l);
	}

	/**
	 * Shared by every call(), so calls must not overlap; null means no answer has come yet.
	 */
	static String answer;

	/** A new user against the local server, with WeChat installed (the host's part). */
	public static void start() throws Exception {
		LocalServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a new image loader each test: one whose batched answer a past test's end dropped waits forever
		Field loader = ImageManager.class.getDeclaredField("mImageManager");
		loader.setAccessible(true);
		loader.set(null, null);
		// and no request to WeChat yet
		Field sent = WXAPIFactory.class.getDeclaredField("lastReq");
		sent.setAccessible(true);
		sent.set(null, null);
		signUp();
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.versionName = "6.5.3";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = wechat.packageName;
		wechat.applicationInfo.dataDir = Files.createTempDirectory("wechat").toString();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	public static void signUp() throws Exception {
		// Logs out first so the signup starts with no user session; the signup's answer is not
		// checked.
		Env.get().logout();
		call(l -> WXAPIHelper.get().signup(l));
	}

	/** The answer (or error) of one server call. */
	public static String call(Call c) throws Exception {
		// Cleared first so a stale answer cannot end the wait at once; onCache is ignored, and an
		// error string is returned the same way as data.
		answer = null;
		c.run(new WXAPIHelper.OnResponseListener() {
			public void onCache(String data) {
			}

			public void onSuccess(String data) {
				answer = data;
			}

			public void onError(String error) {
				answer = error;
			}
		});
		waitFor(() -> answer != null);
		return answer;
	}

	/** A theme as the theme list shows it. */
	public static MTheme listed(String id) throws Exception {
		// Pages from 1 with no upper bound: the loop ends on a match or when an empty page fails
		// the assertion, so a theme on page 2 costs two list calls.
		for (int page = 1; ; page++) {
			final int p = page;
			JSONArray themes = new JSONArray(call(l -> WXAPIHelper.get().getThemeList(p, null, l)));
			assertTrue("no theme " + id, themes.length() > 0);
			for (int i = 0; i < themes.length(); i++) {
				if (themes.getJSONObject(i).getString("id").equals(id)) {
					return new MTheme(themes.getJSONObject(i));
				}
			}
		}
	}

	/** Taps a button of the latest dialog and lets it act. */
	public static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (at most about ten seconds). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round runs the main looper's due tasks over 5 ms of its clock, then sleeps 5 ms so
		// server threads progress; the condition is read before each round, so one that is already
		// true costs no wait.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5)); // the clock moves too
			Thread.sleep(5);
		}
		// A last drain, so work posted by the final round has run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}
}
