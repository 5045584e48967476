package net.tr.wxtheme.ui.diy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.WXAPIHelper;

import org.robolectric.shadows.ShadowEnvironment;

/** The DIY tests' user on the local server, their server calls and their waiting. */
class DIYTesting {
	static String host;

	/** A new user of the local server (with VIP when asked) and its online params, as the start syncs them. */
	static void signUp(boolean vip) throws Exception {
		host = LocalServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		net.tr.wxtheme.manager.SharedPreManager.get().init(org.robolectric.RuntimeEnvironment.getApplication()); // TEMP until App does
		Env.get().logout();
		call(l -> WXAPIHelper.get().signup(l));
		WXAPIHelper.get().onlineParamsSync();
		waitFor(() -> OnlineParamsManager.get().getQiniuHost().startsWith(host));
		if (vip) {
			call(l -> WXAPIHelper.get().buyVip(l));
		}
	}

	/** The server's answer to one call (null when it failed). */
	static String call(Consumer<WXAPIHelper.OnResponseListener> c) throws Exception {
		final String[] answer = new String[2];
		c.accept(new WXAPIHelper.OnResponseListener() {
			public void onCache(String data) {
			}

			public void onSuccess(String data) {
				answer[0] = data;
			}

			public void onError(String error) {
				answer[1] = error;
			}
		});
		waitFor(() -> answer[0] != null || answer[1] != null);
		return answer[0];
	}

	/** A host where no server listens. */
	static String downHost() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	/** Runs the main looper until done (the server and the image loader answer on it). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("never came", done.getAsBoolean());
	}
}
