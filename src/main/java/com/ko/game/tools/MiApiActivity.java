/*
 * Hosts the offer-wall page in a WebView whose script talks back through the "miapi" bridge.
 * onCreate fills the shared statics (MiApiConnect.ctx, fspath, mURLParams, updatestate) before
 * loading the page, so bridge callbacks from the page already find them.
 */
package com.ko.game.tools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renriria.wallboard.AdActionHandler;
import com.renriria.wallboard.AppUtils;

import java.io.File;

/**
 * 积分墙/广告落地页：WebView打开includeUrl，页面通过miapi.handleAdAction(json)回调
 */
public class MiApiActivity extends Activity {
	public static Handler updatestate;
	public static String fspath;
	public static String mURLParams;
	public static MiApiNotifier miapiNotifier;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is stored, so it outlives this activity.
		MiApiConnect.ctx = getApplicationContext();
		fspath = AppUtils.getApkDirectory(this) + File.separator;
		mURLParams = Bota.getBaseParams();
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// JavaScript must be on for the page to reach the bridge object under the name "miapi".
		webView.addJavascriptInterface(AdActionHandler.getInstance(), "miapi");
		setContentView(webView);
		// Static and created on the main thread, so other threads can post to it. Before the first
		// onCreate it is null.
		updatestate = new Handler() {
			@Override
			public void handleMessage(Message message) {
				String text = (String) message.obj;
				// A message whose text starts with "javascript:" runs that script in the page, for
				// example to push a state update. Any other text becomes a short toast.
				if (text.startsWith("javascript:")) {
					webView.loadUrl(text);
				} else {
					Toast.makeText(MiApiActivity.this, text, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// If the intent has no "includeUrl" extra, the URL passed here is null.
		webView.loadUrl(getIntent().getStringExtra("includeUrl"));
	}
}
