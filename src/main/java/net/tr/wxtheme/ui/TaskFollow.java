/*
 * Shows a screen that tells the user how to follow an account and gives them a coupon code to send
 * it. onCreate fills the first tip with the account name from OnlineParamsManager in red bold, and
 * fills the second tip with an empty code. On the first onResume the screen requests the coupon
 * code. setCode stores the reply's "code" and redraws the second tip on the UI thread. The open
 * button copies whatever code is held at that moment and then calls openWechat, so before a reply
 * arrives it copies an empty string.
 */
package net.tr.wxtheme.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.AppManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.UIManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskFollow extends Base implements View.OnClickListener{

	Button btn_open;
	TextView tv_fir_tips;
	TextView tv_sec_tips;
	ImageView iv_fir_tips;
	ImageView iv_sec_tips;
	String code = "";
	boolean isInit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_follow);
		btn_open = (Button) findViewById(R.id.btn_open);
		tv_fir_tips = (TextView) findViewById(R.id.tv_fir_tips);
		tv_sec_tips = (TextView) findViewById(R.id.tv_sec_tips);
		iv_fir_tips = (ImageView) findViewById(R.id.iv_fir_tips);
		iv_sec_tips = (ImageView) findViewById(R.id.iv_sec_tips);
		// the account name starts at a fixed offset in the tip text
		int begin = 21;
		// The span covers the account name's length from offset 21, so for an 8-character name it
		// spans 21..29; the formatted resource text must be at least that long or setSpan throws
		// IndexOutOfBoundsException.
		int end = begin + OnlineParamsManager.get().getWechatMP().length();
		SpannableStringBuilder builder = new SpannableStringBuilder(
				getString(R.string.follow_tips, OnlineParamsManager.get().getWechatMP()));
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		builder.setSpan(redSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(boldSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_fir_tips.setText(builder);
		// The code is still empty here, so the placeholder shows nothing until setCode redraws
		// this view.
		tv_sec_tips.setText(getString(R.string.code_tips, code));
        UIManager.get().setViewScaleLength(iv_fir_tips,400,128);
        UIManager.get().setViewScaleLength(iv_sec_tips,400,190);
		btn_open.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_open:
			// This copies the current field value, which stays empty if the request failed or has
			// not answered yet.
			AppManager.get().copyText(this, code);
			Toast.makeText(this, R.string.text_copy_tips, Toast.LENGTH_SHORT).show();
			AppManager.get().openWechat(this);
			UmengManager.get().onEvent("TouchCopyAndOpenWechat");
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The guard keeps the action bar setup and the coupon request to the first resume, so
		// returning to the screen does not fetch the code again.
		if(!isInit){
			isInit = true;
			this.initActionBarTitle(getString(R.string.title_follow));
			this.initActionBarDisplayHomeAsUpEnabled(true);
			this.initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);
			getCouponcode();
		}
	}



	/**
	 * Only onSuccess acts: it reads the "code" string from the JSON object. A parse failure, an
	 * error reply or a cache reply leaves the code unchanged.
	 */
	void getCouponcode() {
		WXAPIHelper.get().getCouponcode(new OnResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jObj = new JSONObject(result);
					setCode(jObj.getString("code"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(String err) {
				
			}
			@Override
			public void onCache(String result) {}
		});
	}
	
	/**
	 * The field is set on the caller's thread, and the view is then updated through runOnUiThread
	 * because the callback's thread is not fixed by this code.
	 */
	void setCode(final String code){
		this.code = code;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The position of "%s" in the unformatted resource is where the code starts after
				// formatting. For example, "Code: %s" gives begin 6, and a code "AB12" gives the
				// span 6..10.
				int begin = getString(R.string.code_tips).indexOf("%s");
				int end = begin + code.length();
				SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.code_tips, code));
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
				builder.setSpan(redSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(boldSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_sec_tips.setText(builder);
			}
		});
	}
}
