package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Plain stand-in for the WeChat SDK (sign-in, share and pay are not rebuilt). sendReq only keeps
 * the request and nothing answers by itself: a test (or the start) reads it with getLastReq and
 * hands an answer to the app's callback activity as Intent extras written by BaseResp.toBundle;
 * handleIntent turns them back into the response.
 */
public final class WXAPIFactory {
	static BaseReq lastReq;
	static BaseResp lastResp;

	private WXAPIFactory() {
	}

	/**
	 * The context, appId and checkSignature arguments are ignored in this stub, whereas the SDK's
	 * handle keeps appId for its calls to WeChat.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}

			@Override
			public boolean sendResp(BaseResp resp) {
				// Only kept for getLastResp here; the SDK's sendResp hands the answer on to
				// WeChat.
				lastResp = resp;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle bundle = intent == null ? null : intent.getExtras();
				switch (BaseReq.typeOf(bundle)) {
				case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
					handler.onReq(new GetMessageFromWX.Req(bundle));
					return true;
				case ConstantsAPI.COMMAND_SENDAUTH:
					handler.onResp(new SendAuth.Resp(bundle));
					return true;
				case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
					handler.onResp(new SendMessageToWX.Resp(bundle));
					return true;
				case ConstantsAPI.COMMAND_PAY_BY_WX:
					handler.onResp(new PayResp(bundle));
					return true;
				default:
					return false;
				}
			}
		};
	}

	/** The last request the app sent to WeChat, or null. */
	public static BaseReq getLastReq() {
		return lastReq;
	}

	/** The last answer the app sent back to WeChat (GetMessageFromWX), or null. */
	public static BaseResp getLastResp() {
		return lastResp;
	}
}
