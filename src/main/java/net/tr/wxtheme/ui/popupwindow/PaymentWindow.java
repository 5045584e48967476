/*
 * Bottom popup offering two payment methods. Call setPayinfo before showing it. A tap reads
 * plan_id, plan_name and price from payinfo and passes them to PaymentManager's wechatPay or
 * alipay, after an analytics event. The window dismisses on every tap.
 */
package net.tr.wxtheme.ui.popupwindow;

import android.app.Activity;
import android.view.View;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.PaymentManager;
import net.tr.wxtheme.manager.UmengManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentWindow extends BaseIconPopupWindow {

	JSONObject payinfo;
	int picWidth;
	int picHeight;

	public PaymentWindow(Activity context) {
		super(context);
		// The title is set after super returns, because init in the base constructor has already
		// looked up tv_title.
		setTitle(context.getString(R.string.selecte_payway));
	}

	@Override
	protected int[] getIcons() {
		return new int[] { R.drawable.icon_wechat_pay, R.drawable.icon_alipay };
	}

	public JSONObject getPayinfo() {
		return payinfo;
	}

	public int getPicHeight() {
		return picHeight;
	}

	public int getPicWidth() {
		return picWidth;
	}

	@Override
	protected String[] getTitles() {
		return new String[] { mContext.getString(R.string.wechat_pay),
				mContext.getString(R.string.alipay) };
	}

	@Override
	public void onClick(View v) {
		if (((Integer) v.getTag()).intValue() == R.drawable.icon_wechat_pay) {
			UmengManager.get().onEvent("TouchWechatPay");
			// With a null payinfo the tap only logs the event and closes. A missing key throws
			// JSONException, which is printed, and the payment call is skipped.
			if (payinfo != null)
				try {
					String planId = payinfo.getString("plan_id");
					String planName = payinfo.getString("plan_name");
					String price = payinfo.getString("price");
					PaymentManager.get().wechatPay(mContext, planId, planName,
							price);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		} else if (((Integer) v.getTag()).intValue() == R.drawable.icon_alipay) {
			UmengManager.get().onEvent("TouchAlipay");
			if (payinfo != null)
				try {
					String planId = payinfo.getString("plan_id");
					String planName = payinfo.getString("plan_name");
					String price = payinfo.getString("price");
					PaymentManager.get().alipay(mContext, planId, planName,
							price);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		this.dismiss();
	}

	public void setPayinfo(JSONObject payinfo) {
		this.payinfo = payinfo;
	}

	public void setPicHeight(int picHeight) {
		this.picHeight = picHeight;
	}

	public void setPicWidth(int picWidth) {
		this.picWidth = picWidth;
	}
}
