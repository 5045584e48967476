/*
 * Sends Weibo status calls through the SDK's AbsOpenAPI, which supplies the app key, the token and
 * the asynchronous request. The answer or the error reaches the given RequestListener.
 */
package net.tr.wxtheme.weibo;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;

/**
 * Weibo statuses API of the signed-in user.
 */
public class StatusesAPI extends AbsOpenAPI {
	private static final String SERVER_URL_PRIX = API_SERVER + "/statuses";

	public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}

	/** Posts the text content; lat and lon (may be null) place it. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		WeiboParameters params = new WeiboParameters(mAppKey);
		params.put("status", content);
		// A null or empty coordinate is left out, so each of the two is optional on its own. lon
		// is sent under the key long.
		if (!TextUtils.isEmpty(lat)) {
			params.put("lat", lat);
		}
		if (!TextUtils.isEmpty(lon)) {
			params.put("long", lon);
		}
		requestAsync(SERVER_URL_PRIX + "/update.json", params, "POST", listener);
	}
}
