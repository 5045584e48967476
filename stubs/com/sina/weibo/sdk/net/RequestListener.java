package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/** Plain stand-in for the Sina Weibo SDK: the result of a Weibo API request. */
public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
