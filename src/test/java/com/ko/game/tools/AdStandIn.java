/*
 * Provides a JUnit rule and static helpers for the ad tests. before starts AdServer and sets
 * http.proxyHost and http.proxyPort so the app's HTTP goes to it. after clears both properties
 * before stopping the server, so later tests do not use a proxy that is gone. await is the common
 * way to wait: it drains Robolectric's main looper and polls. The other helpers register a
 * launchable package, serve a download cut short and check for files left open.
 */
package com.ko.game.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import stub.adserver.AdServer;

/** Test rule: starts the ad servers' stand-in and points the JVM's HTTP proxy at it, clearing it afterwards. */
public final class AdStandIn extends ExternalResource {
	/**
	 * Public so tests can add ads and count requests; a new one is made for every test.
	 */
	public AdServer server;

	@Override
	protected void before() throws Exception {
		server = new AdServer();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.port());
	}

	@Override
	protected void after() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** Runs the main looper until the condition holds (background threads and timers keep going). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// The limit is 60 seconds overall, after which the assertion fails the test.
		long end = System.currentTimeMillis() + 60000L;
		while (true) {
			// Idling runs whatever was posted to the main thread, so results delivered there
			// become visible to the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20L);
		}
	}

	/** The device's part: the package gets installed, with a launcher activity. */
	public static ComponentName install(String packageName) throws Exception {
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// addActivityIfNotPresent leaves an earlier registration of the same component in place.
		packageManager.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(main, filter);
		return main;
	}

	/** A server that answers one download with 10 of its 4096 bytes and hangs up; gives its port. */
	public static int cutOffServer() throws IOException {
		// Listens on loopback with a backlog of 1, and only one client is ever accepted.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket server = socket; Socket client = server.accept()) {
				// Reads the request once, up to 4096 bytes, and ignores it.
				client.getInputStream().read(new byte[4096]);
				// The header promises 4096 bytes but only 10 follow. Closing the socket then ends
				// the body early, so the client sees a short download.
				client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n0123456789".getBytes(StandardCharsets.US_ASCII));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}).start();
		return socket.getLocalPort();
	}

	/** Once no thread of that type runs, whether this process still holds a file of that name open. */
	public static boolean leftOpen(Class<? extends Thread> type, String fileName) throws Exception {
		// Waits until no thread of the type remains, so anything those threads would close has
		// been closed.
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(type::isInstance));
		// On Linux, /proc/self/fd lists this process's open descriptors as links, and resolving
		// each gives the file's path.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalPath().endsWith(File.separator + fileName)) {
				return true;
			}
		}
		return false;
	}
}
