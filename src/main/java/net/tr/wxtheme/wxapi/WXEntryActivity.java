/*
 * Receives WeChat's callbacks. The SDK's handleIntent parses the Intent and calls onReq or onResp
 * on this activity. onCreate finishes at once when the Intent is not one handleIntent accepts.
 * onNewIntent replaces the stored Intent first, so callFromWX and onWechatBindResponse read the
 * latest one.
 */
package net.tr.wxtheme.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.tr.wxtheme.wechat.WechatActionListener;
import net.tr.wxtheme.wechat.WechatManager;

/**
 * The activity WeChat calls back with its answers. A sign-in answer goes to WechatManager, which
 * binds the account; the answer to a share or payment goes to the listener of that action; a
 * request for content from WeChat opens the app (WechatManager.callFromWX).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WechatManager.get().WECHAT_APPID, true);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first, since the callbacks read getIntent(), which would otherwise
		// still return the first Intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		if (req instanceof GetMessageFromWX.Req) {
			WechatManager.get().callFromWX(this, getIntent());
		} else {
			// A content request keeps the activity open for callFromWX; every other request closes
			// it.
			finish();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		WechatActionListener listener = WechatManager.get().getWechatActionListener();
		// Only a successful sign-in goes to WechatManager. A cancelled or failed sign-in falls
		// through to the action listener like any other answer.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			WechatManager.get().onWechatBindResponse(getIntent());
		} else if (listener != null) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				listener.onComplete();
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				listener.onCancel();
			} else {
				listener.onError();
			}
		}
		// Every answer ends the activity, whichever branch ran.
		finish();
	}
}
