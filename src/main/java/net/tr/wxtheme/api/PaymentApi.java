/*
 * Builds the server calls for orders and payment data through WXBaseAPI, with params written as
 * key/value pairs.
 */
package net.tr.wxtheme.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Orders and their payment data. An order is made for a plan (product) and answers {"id"}; the
 * payment itself runs in the WeChat or Alipay SDK.
 */
public class PaymentApi {

	/**
	 * Arguments are read in key/value pairs: params("a","1","b","2") gives {a=1, b=2}. A repeated
	 * key keeps its last value. An odd count throws ArrayIndexOutOfBoundsException on the missing
	 * value.
	 */
	static Map<String, String> params(String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	/** An Alipay order. */
	public static void payOrder(String productId, WXBaseAPI.RequestListener<String> listener) {
		WXBaseAPI.post("pay/order", params("product_id", productId, "channel", "alipay"), listener);
	}

	/** A WeChat Pay order. */
	public static void payOrderWechat(String productId, WXBaseAPI.RequestListener<String> listener) {
		WXBaseAPI.post("pay/order", params("product_id", productId, "channel", "wechat"), listener);
	}

	/** The WeChat Pay request of an order: {partner_id, prepay_id, package, noncestr, timestamp, sign}. */
	public static void payInfoWechat(String productId, String orderId, WXBaseAPI.RequestListener<String> listener) {
		WXBaseAPI.get("pay/wechat", params("product_id", productId, "order_id", orderId), listener);
	}

	/** The server's signature of an Alipay order text: {"data":{"en_words":sign}}. */
	public static void paySign(String signText, WXBaseAPI.RequestListener listener) {
		WXBaseAPI.post("pay/sign", params("text", signText), listener);
	}
}
