/*
 * Runs the app's start sequence under Robolectric with native graphics. Each loop round resolves
 * the current intent to an activity and builds it. It then lets the main looper run in real time
 * so server answers and images arrive, and draws the window into a PNG. Finally it advances the
 * looper clock one second at a time until the screen starts its next activity. The loop ends when
 * no activity starts within ten looper seconds or the intent no longer resolves.
 */
package net.tr.wxtheme;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start (README "Start"): the host's part and no more. It starts the local server
 * replacement, makes WeChat installed, starts the manifest's launcher activity with its launcher
 * intent (or with a VIEW intent of -Dstart.url=wxtheme://...), runs the main looper through the
 * countdown to each screen that follows, and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

	/** WeChat, as the package manager of a phone that has it. */
	public static void installWechat() {
		// Registers the package com.tencent.mm with version 6.5.8 and a data directory under
		// target/wechat, so package-manager lookups by that name succeed.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.versionName = "6.5.8";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = wechat.packageName;
		wechat.applicationInfo.dataDir = new File("target/wechat").getAbsolutePath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	/** Runs the main looper, on the real clock, until done (server answers come on it). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of idling the main looper and sleeping 5 ms each, about five seconds
		// of real time, before the test fails.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(5);
		}
		fail("not done");
	}

	@Test
	public void start() throws Exception {
		LocalServer.start();
		installWechat();
		// External storage reads as mounted before any screen starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String url = System.getProperty("start.url");
		// Without start.url the manifest's launch intent is used; with it, a VIEW intent is
		// limited to the package, so only the package's own activities resolve.
		Intent intent = url == null ? pm.getLaunchIntentForPackage("net.tr.wxtheme")
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("net.tr.wxtheme");
		File dir = new File("target/screens");
		dir.mkdirs();
		// n numbers the screens from 1; the loop runs while the intent is non-null and still
		// resolves to an activity.
		for (int n = 1; intent != null && pm.resolveActivity(intent, 0) != null; n++) {
			String name = pm.resolveActivity(intent, 0).activityInfo.name;
			// asSubclass throws if the resolved class is not an Activity, which ends the run with
			// an error.
			Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
					.setup().get();
			// the server's answers and the pictures, on the real clock
			for (int i = 0; i < 300; i++) {
				// 300 rounds of idling plus a 10 ms sleep give each screen about three seconds of
				// real time.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			View view = screen.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
			// height is zero.
			Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(shot));
			// The file name is the screen number plus the class's simple name, e.g. a first screen
			// of class net.tr.wxtheme.ui.Splash is written as 1-Splash.png.
			File file = new File(dir, n + "-" + name.substring(name.lastIndexOf('.') + 1) + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen " + file);
			// the countdown, on the looper's clock
			intent = null;
			// At most ten one-second steps of the looper clock; getNextStartedActivity consumes
			// the started intent, which becomes the next screen.
			for (int s = 0; s < 10 && intent == null; s++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				intent = shadowOf(screen).getNextStartedActivity();
			}
		}
	}
}
