package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Plain stand-in for the WeChat SDK's response base (WeChat itself is not rebuilt). WeChat's
 * answer reaches the app's callback activity as Intent extras: toBundle writes them, the Bundle
 * constructors of the subclasses read them back.
 */
public abstract class BaseResp {
	/**
	 * These keys differ from the WeChat SDK's "_wxapi_" extras, so its bundles are not read here.
	 */
	static final String KEY_ERR_CODE = "wx_err_code";
	static final String KEY_ERR_STR = "wx_err_str";

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(BaseReq.KEY_TYPE, getType());
		bundle.putInt(KEY_ERR_CODE, errCode);
		bundle.putString(KEY_ERR_STR, errStr);
		bundle.putString(BaseReq.KEY_TRANSACTION, transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERR_CODE);
		errStr = bundle.getString(KEY_ERR_STR);
		transaction = bundle.getString(BaseReq.KEY_TRANSACTION);
	}
}
