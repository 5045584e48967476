package com.qiniu.android.http;

/**
 * Working replacement for Qiniu's upload result: the HTTP status of the upload (-1 when no answer
 * came) and its error text, if any.
 */
public class ResponseInfo {
	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{statusCode:" + statusCode + ", error:" + error + "}";
	}
}
