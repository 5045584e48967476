package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Plain stand-in for the WeChat SDK's request base (WeChat itself is not rebuilt). A request
 * travels in a Bundle: toBundle writes it, the Bundle constructors of the subclasses read it.
 */
public abstract class BaseReq {
	/**
	 * These keys differ from the WeChat SDK's "_wxapi_" extras.
	 */
	static final String KEY_TYPE = "wx_type";
	static final String KEY_TRANSACTION = "wx_transaction";

	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_TYPE, getType());
		bundle.putString(KEY_TRANSACTION, transaction);
	}

	public void fromBundle(Bundle bundle) {
		transaction = bundle.getString(KEY_TRANSACTION);
	}

	/** The command type that toBundle wrote, or 0. */
	public static int typeOf(Bundle bundle) {
		return bundle == null ? 0 : bundle.getInt(KEY_TYPE);
	}
}
