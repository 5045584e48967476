package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Plain stand-in for the Alipay SDK helper (billing is not rebuilt). It builds the order text to
 * be signed, and payWithSign answers through the handler (what 1, obj the result text) as
 * cancelled, so nothing is paid. Only a test's own call to answerNextPaid makes the next payment
 * answer paid.
 */
public final class AlipayHelper {
	static String partner;
	static String seller;
	static boolean nextPaid;

	private AlipayHelper() {
	}

	public static void init(String partner, String seller, String rsaPublicKey) {
		AlipayHelper.partner = partner;
		AlipayHelper.seller = seller;
	}

	public static String getOrderInfo(String orderId, String subject, String price, String notifyUrl) {
		return "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\"" + orderId
				+ "\"&subject=\"" + subject + "\"&total_fee=\"" + price + "\"&notify_url=\"" + notifyUrl + "\"";
	}

	public static void payWithSign(Activity activity, String sign, String orderInfo, Handler handler) {
		String status = nextPaid ? "9000" : "6001";
		nextPaid = false;
		handler.obtainMessage(1, "resultStatus={" + status + "};memo={};result={" + orderInfo + "&sign=\"" + sign + "\"}")
				.sendToTarget();
	}

	/** Test hook: the next payWithSign answers paid (status 9000). */
	public static void answerNextPaid() {
		nextPaid = true;
	}
}
