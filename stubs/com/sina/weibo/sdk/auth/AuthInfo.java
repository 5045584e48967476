package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Plain stand-in for the Sina Weibo SDK (sign-in is not rebuilt): the app's Weibo settings. */
public class AuthInfo {
	/**
	 * Arguments are dropped; the SDK keeps them.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
