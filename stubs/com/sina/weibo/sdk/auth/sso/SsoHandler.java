package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Plain stand-in for the Sina Weibo SDK's sign-in (not rebuilt). authorizeClientSso starts no
 * Weibo app and no token comes by itself: only a test's own call to giveToken answers the last
 * sign-in.
 */
public class SsoHandler {
	static WeiboAuthListener pending;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorizeClientSso(WeiboAuthListener listener) {
		pending = listener;
	}

	/** The Weibo app never ran, so there is no result to read. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Test hook: answers the last sign-in with these token values ("access_token", "expires_in"
	 * in seconds); null cancels it.
	 */
	public static void giveToken(Bundle values) {
		WeiboAuthListener listener = pending;
		pending = null;
		if (listener == null) {
			return;
		}
		if (values == null) {
			listener.onCancel();
		} else {
			listener.onComplete(values);
		}
	}
}
