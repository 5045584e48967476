/*
 * Blocking HTTP GET that turns every failure into null. A non-200 status, an I/O or URL error, or
 * a call from the main thread (Android's NetworkOnMainThreadException is caught too) all give
 * null, so callers run it on worker threads and must check for null.
 */
package com.ko.game.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET请求，失败时返回null
 */
public final class HttpHelper {

	public static String get(String baseUrl, String query) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + query).openConnection();
			// Each timeout is 10 s, so a dead host blocks the caller for at most about 10 s to
			// connect and 10 s between reads.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, read);
			}
			inputStream.close();
			// The body is collected in full and then decoded as UTF-8.
			return outputStream.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static String request(String baseUrl, String query) {
		return get(baseUrl, query);
	}
}
