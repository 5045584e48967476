/*
 * Sends Weibo friendship calls through the SDK's AbsOpenAPI, which supplies the app key, the token
 * and the asynchronous request. The answer or the error reaches the given RequestListener.
 */
package net.tr.wxtheme.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;

/**
 * Weibo friendships API of the signed-in user.
 */
public class FriendshipsAPI extends AbsOpenAPI {
	private static final String SERVER_URL_PRIX = API_SERVER + "/friendships";

	public FriendshipsAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}

	/** Follows the user uid. */
	public void create(long uid, RequestListener listener) {
		// Posts uid to API_SERVER followed by /friendships/create.json.
		WeiboParameters params = new WeiboParameters(mAppKey);
		params.put("uid", uid);
		requestAsync(SERVER_URL_PRIX + "/create.json", params, "POST", listener);
	}
}
