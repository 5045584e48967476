package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Plain stand-in for the X5 web view: a layout view that holds an android.webkit.WebView and
 * hands every call on to it, so pages really load; the platform's callbacks reach the X5-style
 * clients with this view.
 */
public class WebView extends FrameLayout {
	final android.webkit.WebView webView;
	final WebSettings settings;

	public WebView(Context context) {
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new android.webkit.WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		settings = new WebSettings(webView.getSettings());
	}

	public WebSettings getSettings() {
		return settings;
	}

	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public void setWebViewClient(final WebViewClient client) {
		// Only these three callbacks reach the client in this stub; X5 hands on the rest too, such
		// as onReceivedError.
		webView.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				client.onPageFinished(WebView.this, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		// Only onJsAlert reaches the client here; X5 also hands on others, such as
		// onProgressChanged.
		webView.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public boolean onJsAlert(android.webkit.WebView view, String url, String message,
					final android.webkit.JsResult result) {
				return client.onJsAlert(WebView.this, url, message, new com.tencent.smtt.export.external.interfaces.JsResult() {
					@Override
					public void confirm() {
						result.confirm();
					}
				});
			}
		});
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public String getTitle() {
		return webView.getTitle();
	}

	public void stopLoading() {
		webView.stopLoading();
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}
}
