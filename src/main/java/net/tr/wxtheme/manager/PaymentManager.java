/*
 * Starts in-app purchases through WeChat or Alipay and notifies PointManager's listener when a
 * payment succeeds. get() lazily creates the single instance and runs the Alipay helper's one-time
 * init. The WeChat path chains two server requests (create an order, then fetch pay parameters for
 * its id) and hands the JSON to WechatManager. The Alipay path creates an order, builds order text
 * locally, has the server sign it, then launches the Alipay SDK, whose result returns as a Message
 * to a Handler.
 */
package net.tr.wxtheme.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.android.app.sdk.AlipayHelper;
import com.alipay.android.app.sdk.Result;
import com.android.volley.VolleyError;

import net.tr.wxtheme.App;
import net.tr.wxtheme.R;
import net.tr.wxtheme.api.PaymentApi;
import net.tr.wxtheme.api.WXBaseAPI;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.wechat.WechatActionListener;
import net.tr.wxtheme.wechat.WechatManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager {
	/**
	 * Stays null until the first get() call creates it.
	 */
	static PaymentManager manager;
	static String TAG = PaymentManager.class.getName();

	private PaymentManager() {

	}

	/**
	 * AlipayHelper.init sits inside the null check, so it runs only on the first call; later calls
	 * return the same object without re-initialising.
	 */
	public static PaymentManager get() {
		if (manager == null) {
			manager = new PaymentManager();
			// Partner and seller come from the App object; the third argument is a fixed string
			// constant.
			AlipayHelper.init(App.getApp().getAlipayParner(), App.getApp().getAlipaySeller(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB");
		}

		return manager;
	}

	/**
	 * Shows a loading dialog, then requests an order for productId; productName and price are only
	 * logged here. The pay-info listener is built first so the order callback can pass it on.
	 */
	public void wechatPay(final Activity activity, final String productId, String productName, String price) {
		Log.d(TAG, "Request Wechat Order plan_id [" + productId + "] plan_name[" + productName + "] price[" + price + "] user[" + Env.get().getUserId() + "]");
		ProgressManager.showLoading(activity, activity.getString(R.string.ing_pay));
		// Second stage: receives pay parameters as JSON text and hands them to WechatManager; an
		// empty response is ignored and a parse failure is only printed.
		final WXBaseAPI.RequestListener<String> payInfoListener = new WXBaseAPI.RequestListener<String>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressManager.hideLoading();
				// Appending "" keeps the logged text non-null when the error carries no message.
				Log.e(TAG, error.getMessage() + "");
			}

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "=====Wechat pay info===" + response);
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						WechatManager.get().doWechatPay(jsonObject, new WechatActionListener() {
							@Override
							public void onCancel() {
								// not paid: said and handled as a failed payment
								onError();
							}

							@Override
							public void onComplete(String response, Intent data) {
								ProgressManager.hideLoading();
								Toast.makeText(activity, R.string.pay_success, Toast.LENGTH_LONG).show();
								// The listener is optional, so it is null-checked before the call.
								if (PointManager.get().getPointChangeListener() != null) {
									PointManager.get().getPointChangeListener().onChange();
								}
							}

							@Override
							public void onError() {
								ProgressManager.hideLoading();
								Toast.makeText(activity, R.string.pay_failed, Toast.LENGTH_LONG).show();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// First stage: the server creates an order, and only a response whose JSON has an id goes
		// on to request pay info for that id.
		PaymentApi.payOrderWechat(productId, new WXBaseAPI.RequestListener<String>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressManager.hideLoading();
				Log.e(TAG, error.getMessage());
			}

			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("id")) {
							Log.d(TAG, "=====Pay order===" + response.toString());
							try {
								PaymentApi.payInfoWechat(productId, jsonObject.getString("id"), payInfoListener);
							} catch (JSONException e) {
								Log.e(TAG, e.getMessage(), e);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Shows a loading dialog and builds the Handler that receives the SDK result; the private
	 * overload does the network steps and passes this Handler through to the SDK.
	 */
	public void alipay(final Activity activity, String productId, String productName, String price) {
		ProgressManager.showLoading(activity, activity.getString(R.string.ing_pay));
		// The no-argument Handler binds to the calling thread's Looper, so this method must run on
		// a thread that has one, such as the main thread; only messages with what == 1 are
		// handled.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// msg.obj holds the raw result string; parseResult must run before status and
					// memo are read.
					Result result = new Result((String) msg.obj);
					result.parseResult();
					ProgressManager.hideLoading();
					Toast.makeText(activity, result.getResultStatus() + " " + result.getMemo(), Toast.LENGTH_LONG).show();
					Log.d("PayOrder", result.getResultStatus() + "");
					// Only an exact match of this fixed status text counts as success and notifies
					// the point listener; any other status just shows the toast.
					if (TextUtils.equals(result.getResultStatus(), "操作成功(9000)")) {
						if (PointManager.get().getPointChangeListener() != null) {
							PointManager.get().getPointChangeListener().onChange();
						}
					}
				}
			}
		};
		alipay(activity, productId, productName, price, handler);
	}

	/**
	 * Three steps, each started from the previous callback: create the order, get the server's
	 * signature for locally built order text, then launch the SDK with both. Failures in these
	 * steps are only logged.
	 */
	private void alipay(final Activity activity, final String product_id, final String product_name, final String price, final Handler handler) {
		Log.d(TAG, "Request Alipay Order plan_id [" + product_id + "] plan_name[" + product_name + "] price[" + price + "] user[" + Env.get().getUserId() + "]");
		PaymentApi.payOrder(product_id, new WXBaseAPI.RequestListener<String>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.getMessage());
			}

			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					try {
						final JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("id")) {
							Log.d(TAG, "=====Pay order===" + response.toString());
							try {
								// The order text combines the server's order id, product name,
								// price and callback URL; the same signText is passed to
								// payWithSign with its signature, so it must not change between
								// signing and paying.
								final String signText = AlipayHelper.getOrderInfo(jsonObject.getString("id"), product_name, price, C.ALIPAY_CALLBACK_URL);
								Log.d(TAG, "Request alipay signature user[" + Env.get().getUserId() + "] " + signText);
								// Raw listener type: the response arrives as an Object and is cast
								// to String below.
								PaymentApi.paySign(signText, new WXBaseAPI.RequestListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										Log.e(TAG, error.getMessage());
									}

									@Override
									public void onResponse(Object response) {
										Log.d(TAG, "Response alipay signature user[" + Env.get().getUserId() + "] " + response.toString());
                                        Log.d(TAG, "=====Pay sign====" + response);
										if (response != null) {
											try {
												JSONObject jsonObject = new JSONObject((String) response);
												// Expects the signature under data.en_words; if
												// either key is missing the flow stops without a
												// message.
												if (jsonObject.has("data")) {
													JSONObject data = jsonObject.getJSONObject("data");
													if (data.has("en_words")) {
														String sign = data.getString("en_words");
														AlipayHelper.payWithSign(activity, sign, signText, handler);
													}
												}
											} catch (JSONException e) {
												Log.e(TAG, e.getMessage(), e);
											}
										}
									}
								});
							} catch (JSONException e) {
								Log.e(TAG, e.getMessage(), e);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
