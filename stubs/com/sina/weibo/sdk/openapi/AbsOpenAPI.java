package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Plain stand-in for the Sina Weibo SDK's web API base (the Weibo web API, a social service, is
 * not rebuilt). requestAsync sends nothing: without a valid sign-in token it answers
 * onWeiboException, as the API refuses such a request; with one it answers onComplete with the
 * request's parameters as JSON. getRequested lists the requests answered so.
 */
public abstract class AbsOpenAPI {
	protected static final String API_SERVER = "https://api.weibo.com/2";
	static final List<String> requested = new ArrayList<String>();
	protected Context mContext;
	protected String mAppKey;
	protected Oauth2AccessToken mAccessToken;

	public AbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mContext = context;
		mAppKey = appKey;
		mAccessToken = accessToken;
	}

	/**
	 * Answers on the caller's thread before returning, unlike the Weibo SDK, which sends the
	 * request on a background thread and answers from there.
	 */
	protected void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		if (mAccessToken == null || !mAccessToken.isSessionValid()) {
			listener.onWeiboException(new WeiboException("auth failed: no valid access token"));
			return;
		}
		params.put("access_token", mAccessToken.getToken());
		JSONObject answer = new JSONObject(params.getParams());
		requested.add(httpMethod + " " + url + " " + answer);
		listener.onComplete(answer.toString());
	}

	/** The requests answered so far, as "METHOD url {params}". */
	public static List<String> getRequested() {
		return requested;
	}
}
