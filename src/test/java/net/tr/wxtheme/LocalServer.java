/*
 * Starts the replacement server at most once per JVM and publishes its base URL through system
 * properties, which later calls read back.
 */
package net.tr.wxtheme;

import java.io.IOException;

import net.tr.wxtheme.common.C;

import stub.server.Server;

/**
 * Starts the local server replacement once a test run, on a free port of 127.0.0.1, and points the
 * app (wxtheme.host, C.WXTHEME_HOST) and the Qiniu replacement (qiniu.upload.host) at it.
 */
public class LocalServer {
	/** The server this run started. */
	public static Server server;

	public static String start() throws IOException {
		if (System.getProperty("qiniu.upload.host") == null) {
			// Port 0 lets the system choose a free port; when qiniu.upload.host is already set, no
			// server is started.
			server = Server.start(0);
			String host = "http://127.0.0.1:" + server.getPort() + "/";
			System.setProperty("wxtheme.host", host);
			System.setProperty("qiniu.upload.host", host);
		}
		// This is set on every call, so a test that changed C.WXTHEME_HOST gets the published host
		// back.
		C.WXTHEME_HOST = System.getProperty("wxtheme.host");
		return C.WXTHEME_HOST;
	}
}
