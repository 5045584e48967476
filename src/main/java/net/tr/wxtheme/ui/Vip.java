/*
 * Shows the VIP membership screen and handles buying it with coins. onCreate sets the buttons from
 * the locally held VIP flag. The first onResume fetches the cost and VIP status, and init then
 * shows the cost and chooses between the pay button and the member button. Only init attaches the
 * pay button's listener, which opens a confirm dialog that calls buyVip. If the purchase fails
 * with errno 5006, the screen shows either a money-wall popup with view_pop_mask behind it, hidden
 * again in onDismiss, or a dialog leading to Mission.
 */
package net.tr.wxtheme.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import net.tr.wxtheme.R;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.MoneyWallManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Vip extends Base implements View.OnClickListener,PopupWindow.OnDismissListener{

	View view_pop_mask;
	Button btn_vip_pay;
	Button btn_vip;
	TextView tv_cost;
	/**
	 * Server-provided price; it stays 0 until getVipCost answers and is shown in both the buy
	 * dialog and the money-wall popup.
	 */
	int cost;
	int vip;
	String action;
	boolean isInit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_vip);
        view_pop_mask = findViewById(R.id.view_pop_mask);
		btn_vip_pay = (Button) findViewById(R.id.btn_vip_pay);
		btn_vip = (Button) findViewById(R.id.btn_vip);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		// Initial state from the local flag, shown before the server reply; init later overrides
		// it.
		if(Env.get().isVip()){
			btn_vip_pay.setVisibility(View.GONE);
			btn_vip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// This case is reachable only after init has attached the listener for a non-member.
		case R.id.btn_vip_pay:
			showBuyVipDialog();
			break;
		}
	}
	
	void showBuyVipDialog(){
		this.showDialog(getString(R.string.title_buy_vip_prompt),
				getString(R.string.text_buy_vip_content, cost), 
				getString(R.string.text_dialog_cancel), 
				null, 
				getString(R.string.text_dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				buyVip();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!isInit){
			isInit = true;
			this.initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);
			this.initActionBarTitle(getString(R.string.title_vip));
	        this.initActionBarDisplayShowHomeEnabled(true);
	        this.initActionBarDisplayHomeAsUpEnabled(true);
	        getVipCost();
	        // The launch action is read once here and is checked in onBackPressed.
	        action = getIntent().getAction();
		}
	}
	
	void getVipCost(){
		// Errors and cache replies are ignored, which leaves cost at 0 and the pay button, if
		// visible, without a click listener.
		WXAPIHelper.get().getVipCost(new OnResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jObj = new JSONObject(result);
					init(jObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String error) {

			}

			@Override
			public void onCache(String result) {
				
			}
		});
	}

	void init(JSONObject jObj){
		try {
			// A missing or non-numeric "cost" or "vip" field jumps to the catch, leaving the cost
			// text and the buttons unchanged.
			cost = jObj.getInt("cost");
			vip = jObj.getInt("vip");
			tv_cost.setText(getString(R.string.text_buy_vip_cost, cost));
			// Only the value 1 counts as a member; any other value shows the pay button.
			if(vip == 1){
				btn_vip_pay.setVisibility(View.GONE);
				btn_vip.setVisibility(View.VISIBLE);
			}else{
				btn_vip_pay.setVisibility(View.VISIBLE);
				btn_vip.setVisibility(View.GONE);
				btn_vip_pay.setOnClickListener(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	void buyVip(){
		WXAPIHelper.get().buyVip(new OnResponseListener() {
			@Override
			public void onSuccess(String result) {
				// The reply is not read; the buttons switch only if Env already reports the
				// account as VIP by this point.
				if(Env.get().isVip()){
					btn_vip_pay.setVisibility(View.GONE);
					btn_vip.setVisibility(View.VISIBLE);
				}				
			}
			@Override
			public void onError(String error) {
				try {
					// Only a JSON error body with errno 5006 is handled here and returns early. An
					// empty body, invalid JSON or any other errno falls through to the failure
					// toast.
					if(!TextUtils.isEmpty(error)){
						JSONObject jObj = new JSONObject(error);
						if(jObj.has("errno")){
							int errno = jObj.getInt("errno");
							// not enough coins
							if(errno == 5006){
								if(MoneyWallManager.get().isShowMoneyWall(C.SHOW_MONEYWALL_CHANNELS_NOMONEY)){
									view_pop_mask.setVisibility(View.VISIBLE);
									// This activity is passed twice, as the context and as the
									// PopupWindow.OnDismissListener whose onDismiss hides the mask
									// shown just above.
									MoneyWallManager.get().showNotEnoughMoney(btn_vip_pay, Vip.this, cost, Vip.this);
								}else{
									showCoinsUnenoughTips();
								}
								return ;
							} 
						} 
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(Vip.this, R.string.buy_vip_failed, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCache(String result) {}
		});
	}
	
	final void showCoinsUnenoughTips(){
		// The message is formatted with the balance plus the coupon balance from Env, and the
		// positive button opens Mission.
		this.showDialog(
				getString(R.string.title_coins_unenough_prompt),
				getString(R.string.text_coins_unenough_content,
						Env.get().getBalance() + Env.get().getCouponBalance()),
				getString(R.string.text_dialog_cancel), 
				null, 
				getString(R.string.title_mission),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(Vip.this, Mission.class);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (Intent.ACTION_VIEW.equals(action)) {
			// When the screen was opened with ACTION_VIEW, Home is started in a new, cleared task
			// so that leaving this screen lands on Home rather than closing the app.
			Intent intent = new Intent(this, Home.class);
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			startActivity(intent);
		}
	}

	@Override
	public void onDismiss() {
		// Hides the mask shown before the not-enough-money popup.
		view_pop_mask.setVisibility(View.GONE);
	}
}
