/*
 * Prepares DIY tests: a fresh user from ThemesHelper.start, online params synced until
 * getQiniuHost starts with the server host, and VIP when asked.
 */
package net.tr.wxtheme.ui.diy;

import static net.tr.wxtheme.ui.ThemesHelper.call;
import static net.tr.wxtheme.ui.ThemesHelper.waitFor;

import java.net.ServerSocket;

import net.tr.wxtheme.common.C;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.ui.ThemesHelper;

/** The DIY tests' start: a new user (VIP when asked) with WeChat, and the online params the start syncs. */
class DIYTesting {
	/**
	 * Kept so a test that changes C.WXTHEME_HOST can set it back.
	 */
	static String host;

	static void signUp(boolean vip) throws Exception {
		ThemesHelper.start();
		host = C.WXTHEME_HOST;
		WXAPIHelper.get().onlineParamsSync();
		waitFor(() -> OnlineParamsManager.get().getQiniuHost().startsWith(host));
		if (vip) {
			call(l -> WXAPIHelper.get().buyVip(l));
		}
	}

	/** A host where no server listens. */
	static String downHost() throws Exception {
		// Port 0 lets the system pick a free port; closing the socket leaves nothing listening
		// there.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}
}
