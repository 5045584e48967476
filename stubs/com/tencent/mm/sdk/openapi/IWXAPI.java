package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Plain stand-in for the WeChat SDK's API handle (WeChat itself is not rebuilt). */
public interface IWXAPI {
	boolean registerApp(String appId);

	/** Keeps the request (see WXAPIFactory.getLastReq); no answer comes by itself. */
	boolean sendReq(BaseReq req);

	boolean sendResp(BaseResp resp);

	/** Hands a request or response carried in the intent's extras to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
