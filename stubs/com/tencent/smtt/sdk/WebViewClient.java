package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

/** Plain stand-in for the X5 web view's client; WebView hands the platform's calls on to it. */
public class WebViewClient {
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
