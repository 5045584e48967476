package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsResult;

/** Plain stand-in for the X5 web view's chrome client; WebView hands JS alerts on to it. */
public class WebChromeClient {
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return false;
	}
}
