package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Working replacement for Qiniu's uploader. put sends the file's bytes as the body of a POST to
 * {host}upload?key=..&token=.. on its own thread, where {host} is the system property
 * "qiniu.upload.host"; the server answers 200 with {"key","hash"} or an error status with
 * {"error"}. The handler is called on that thread with the real status and error.
 */
public class UploadManager {
	static final String DEFAULT_HOST = "http://upload.qiniu-host.example/";

	/**
	 * options is ignored and handler runs on this worker thread, unlike Qiniu's uploader, which
	 * applies the options and calls back on the main thread.
	 */
	public void put(final String filePath, final String key, final String token,
			final UpCompletionHandler handler, UploadOptions options) {
		new Thread() {
			@Override
			public void run() {
				int status = -1;
				String error = null;
				JSONObject json = null;
				try {
					URL url = new URL(System.getProperty("qiniu.upload.host", DEFAULT_HOST) + "upload?key="
							+ URLEncoder.encode(key, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					InputStream in = new FileInputStream(filePath);
					OutputStream out = conn.getOutputStream();
					copy(in, out);
					in.close();
					out.close();
					status = conn.getResponseCode();
					InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream text = new ByteArrayOutputStream();
					if (body != null) {
						copy(body, text);
						body.close();
					}
					JSONObject answer = new JSONObject(text.toString("UTF-8"));
					if (status == 200) {
						json = answer;
					} else {
						error = answer.optString("error", "HTTP " + status);
					}
				} catch (Exception e) {
					error = String.valueOf(e);
				}
				handler.complete(key, new ResponseInfo(status, error), json);
			}
		}.start();
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
