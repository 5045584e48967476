/*
 * Checks the in-app browser as a whole from one page on the local server. It covers the ids added
 * to the URL, the WebViewClient's handling of app links, apk links and other links, the chrome
 * client's alert dialog, the "wxtheme" JavaScript bridge sharing to WeChat, and back navigation.
 * The bridge's methods are reached by reflection, as the page would call them. Its share result
 * goes to the page by loading a javascript: URL.
 */
package net.tr.wxtheme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;

import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.R;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.PhoneManager;
import net.tr.wxtheme.wechat.WechatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser: the page with the user's ids, its links, alerts, history and JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {

	@Test
	public void browser() throws Exception {
		String page = LocalServer.start() + "static/help.html";
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyWebView.class).putExtra("url", page);
		MyWebView browser = Robolectric.buildActivity(MyWebView.class, open).setup().get();
		WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.view_webview)).getChildAt(0);
		ShadowWebView shadow = shadowOf(web);
		// The page URL gets the user id, user name and device id added as query parameters before
		// it is loaded.
		assertEquals(page + "?uid=" + Env.get().getUserId() + "&uname=" + Env.get().getUsername() + "&did="
				+ PhoneManager.get().getDeviceId(), shadow.getLastLoadedUrl());

		// links: the app's own open its screens (the theme id without the slash), an .apk the system;
		// the browser has handled each (true), so the WebView does not load it once more itself
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "wxtheme://theme/3"));
		Intent theme = shadowOf(browser).getNextStartedActivity();
		assertEquals(ThemeInfo.class.getName(), theme.getComponent().getClassName());
		assertEquals("3", theme.getStringExtra("themeId"));
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://apps.example/a.apk"));
		Intent apk = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertEquals(Uri.parse("http://apps.example/a.apk"), apk.getData());
		// A plain link also returns true, but the browser loads it into the same WebView itself,
		// so it becomes the last loaded URL.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/"));
		assertEquals("http://other.example/", shadow.getLastLoadedUrl());

		// an alert is a dialog whose OK answers the page
		JsResult answer = new JsResult(r -> { });
		shadow.getWebChromeClient().onJsAlert(web, page, "hello", answer);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("hello", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The JsResult is confirmed when OK is pressed, and the looper has to idle first for the
		// click to take effect.
		assertTrue(answer.getResult());

		// the bridge shares to WeChat and tells the page the outcome
		Object bridge = shadow.getJavascriptInterface("wxtheme");
		Method shareText = bridge.getClass().getMethod("shareText", String.class, boolean.class);
		// getMethod finds only public methods; setAccessible lets invoke through even when the
		// bridge's class itself is not public.
		shareText.setAccessible(true);
		shareText.invoke(bridge, "nice themes", false);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals("nice themes", ((WXTextObject) req.message.mediaObject).text);
		// Stands in for WeChat reporting the share done; the listener answers the page with
		// shareResult(true).
		WechatManager.get().getWechatActionListener().onComplete(null, null);
		assertEquals("javascript:shareResult(true)", shadow.getLastLoadedUrl());

		// back goes through the history first
		shadow.setCanGoBack(true);
		// With history present, back calls goBack once and leaves the screen open; only the
		// bridge's close() finishes it.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(browser.isFinishing());
		Method close = bridge.getClass().getMethod("close");
		close.setAccessible(true);
		close.invoke(bridge);
		assertTrue(browser.isFinishing());
	}
}
