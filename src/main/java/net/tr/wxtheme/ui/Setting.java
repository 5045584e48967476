/*
 * Runs the settings screen: it shows the channel, version and user ID, the version of one
 * installed package, the cache size, the QQ and phone binding state, and a list of recommended
 * apps fetched from the server. onCreate looks up the views, wires click handling and starts the
 * app-list request, and onResume finishes one-time setup. Network callbacks reach the UI in two
 * ways: bindMobile, the logout signup and callback use runOnUiThread, while the app list and QQ
 * login post messages to mHandler. All clicks go to the single onClick, which picks its branch by
 * view id.
 */
package net.tr.wxtheme.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.util.HashMap;

import net.tr.wxtheme.App;
import net.tr.wxtheme.R;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.AppManager;
import net.tr.wxtheme.manager.FileManager;
import net.tr.wxtheme.manager.ImageManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.ProgressManager;
import net.tr.wxtheme.manager.UIManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXAPIHelper.LoginCallback;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends Base implements OnClickListener,LoginCallback{
	 TextView tv_app_info;
	 Button btn_exit;
	 private TextView tv_new,tv_cache,tv_root,tv_bind_phone,tv_bind_qq,tv_wechat_info;
	 private RelativeLayout rl_clean;
	private LinearLayout ll_app;
	private Button btn_bind_phone,btn_bind_qq;
	/**
	 * Message codes for mHandler: negative means failure and positive means success.
	 * RESPONSE_APPLIST_FAIL has no case in handleMessage, so such a message passes through the
	 * switch with no effect.
	 */
	private static final int RESPONSE_APPLIST_FAIL = -1;
	private static final int RESPONSE_APPLIST_SUCCESS = 1;
	private static final int RESPONSE_BINDQQ_FAIL = -2;
	private static final int RESPONSE_BINDQQ_SUCCESS = 2;

	/**
	 * Set on the first onResume so that action-bar setup and the cache-size scan run only once per
	 * activity instance.
	 */
	boolean isInitialize;
	
	/**
	* @Title: bindMobile 
	* @Description: 绑定手机号码
	* @param phone
	 */
	final void bindMobile(final String phone) {
		ProgressManager.showLoading(this, Setting.this.getString(R.string.loading));
		WXAPIHelper.get().bindMobile(phone, new OnResponseListener() {
			
			@Override
			public void onSuccess(String msg) {
				Setting.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ProgressManager.hideLoading();
						Toast.makeText(Setting.this, R.string.bind_success, Toast.LENGTH_SHORT).show();
						// bindStyle reads the binding state from Env again, so the phone row shows
						// whatever Env reports at this point.
						bindStyle();
						btn_exit.setVisibility(View.VISIBLE);
						btn_exit.setOnClickListener(Setting.this);
					}
				});
			}
			
			@Override
			public void onError(String errorMsg) {
				Setting.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ProgressManager.hideLoading();
						Toast.makeText(Setting.this, R.string.fail, Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void onCache(String msg) {
			}
		});
	}
	
	/**
	* @Title: bindQQStyle 
	* @Description: QQ绑定样式
	 */
	final void bindQQStyle(){
		if (Env.get().isQQBinded()) {
			tv_bind_qq.setText(Env.get().getQQname());
			tv_bind_qq.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			btn_bind_qq.setBackgroundResource(R.drawable.btn_none);
			btn_bind_qq.setText(Setting.this.getString(R.string.bind));
			btn_bind_qq.setTextColor(Setting.this.getResources().getColor(R.color.white));
			btn_bind_qq.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			btn_bind_qq.setGravity(Gravity.CENTER);
			btn_bind_qq.setShadowLayer(1, 0, 1, Color.parseColor("#a3a3a3"));
			// A bound account shows a flat label-like button with no click handler, so it can't
			// start a second bind from here.
			btn_bind_qq.setOnClickListener(null);
		}else{
			tv_bind_qq.setText(R.string.no_bind_qq);
			tv_bind_qq.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			btn_bind_qq.setBackgroundResource(R.drawable.button_function_selector);
			btn_bind_qq.setText(R.string.go_bind);
			btn_bind_qq.setTextColor(Setting.this.getResources().getColor(R.color.gray_text));
			btn_bind_qq.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			btn_bind_qq.setGravity(Gravity.CENTER);
			btn_bind_qq.setShadowLayer(0, 0, 0, Color.parseColor("#a3a3a3"));
			btn_bind_qq.setOnClickListener(this);
		}
	}
	
	/**
	* @Title: bindStyle 
	* @Description: 绑定样式
	 */
	final void bindStyle(){
		if (Env.get().isQQBinded()) {
			tv_bind_qq.setText(Env.get().getQQname());
			tv_bind_qq.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			btn_bind_qq.setBackgroundResource(R.drawable.btn_none);
			btn_bind_qq.setText(Setting.this.getString(R.string.bind));
			btn_bind_qq.setTextColor(Setting.this.getResources().getColor(R.color.white));
			btn_bind_qq.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			btn_bind_qq.setGravity(Gravity.CENTER);
			btn_bind_qq.setShadowLayer(1, 0, 1, Color.parseColor("#a3a3a3"));
			btn_bind_qq.setOnClickListener(null);
		}else{
			tv_bind_qq.setText(R.string.no_bind_qq);
			tv_bind_qq.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			btn_bind_qq.setBackgroundResource(R.drawable.button_function_selector);
			btn_bind_qq.setText(R.string.go_bind);
			btn_bind_qq.setTextColor(Setting.this.getResources().getColor(R.color.gray_text));
			btn_bind_qq.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			btn_bind_qq.setGravity(Gravity.CENTER);
			btn_bind_qq.setShadowLayer(0, 0, 0, Color.parseColor("#a3a3a3"));
			btn_bind_qq.setOnClickListener(this);
		}
		if (Env.get().isBindPhoneNum()) {
			tv_bind_phone.setText(Env.get().getPhoneNum());
			tv_bind_phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			btn_bind_phone.setBackgroundResource(R.drawable.btn_none);
			btn_bind_phone.setText(Setting.this.getString(R.string.bind));
			btn_bind_phone.setTextColor(Setting.this.getResources().getColor(R.color.white));
			btn_bind_phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			btn_bind_phone.setGravity(Gravity.CENTER);
			btn_bind_phone.setShadowLayer(1, 0, 1, Color.parseColor("#a3a3a3"));
			btn_bind_phone.setOnClickListener(null);
		}else{
			tv_bind_phone.setText(R.string.non_bind_phone);
			tv_bind_phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			btn_bind_phone.setBackgroundResource(R.drawable.button_function_selector);
			btn_bind_phone.setText(R.string.go_bind);
			btn_bind_phone.setTextColor(Setting.this.getResources().getColor(R.color.gray_text));
			btn_bind_phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			btn_bind_phone.setGravity(Gravity.CENTER);
			btn_bind_phone.setShadowLayer(0, 0, 0, Color.parseColor("#a3a3a3"));
			btn_bind_phone.setOnClickListener(this);
		}
		tv_app_info.setText( getAppInfo());
	}
	
	/**
	* @Title: getAppInfo 
	* @Description: 应用信息
	* @return String
	 */
	final String getAppInfo(){
		StringBuffer sb = new StringBuffer();
		sb.append(AppManager.get().getChannel())
		  .append(" ")
		  .append(AppManager.get().getVersionName())
		  .append(" ")
		  .append("ID:")
		  .append(Env.get().getUserId());
		  
		return sb.toString();
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * views. It receives the app-list JSON and the QQ login result.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case RESPONSE_APPLIST_SUCCESS:
					String jstring = (String) msg.obj;
					// Only a non-empty payload is parsed. An empty string leaves the list
					// untouched.
					if(jstring !=null && !TextUtils.isEmpty(jstring)) {
						addAppItemViews(jstring);
					}
					break;
				case RESPONSE_BINDQQ_SUCCESS:
					ProgressManager.hideLoading();
					Setting.this.bindStyle();
					btn_exit.setVisibility(View.VISIBLE);
					btn_exit.setOnClickListener(Setting.this);
					break;
				case RESPONSE_BINDQQ_FAIL:
					ProgressManager.hideLoading();
					Toast.makeText(Setting.this, Setting.this.getString(R.string.fail), Toast.LENGTH_SHORT).show();
					break;
			}
		}
		
	};
	
	/**
	* @Title: addAppItemViews 
	* @Description:解析应用推荐列表
	* @param jstring
	 */
	@SuppressWarnings("deprecation")
	final void  addAppItemViews(String jstring){
		
		try {
			JSONArray ja = new JSONArray(jstring);
			if(ja.length()>0) {
				for(int i = 0;i<ja.length();i++) {
					JSONObject jo = ja.getJSONObject(i);
					View child = LayoutInflater.from(Setting.this).inflate(R.layout.item_app, null);
					NetworkImageView img = (NetworkImageView) child.findViewById(R.id.iv_app_icon);
					UIManager.get().setViewSquareScaleLength(img, 90);
					img.setDefaultImageResId(R.drawable.loading_bg);
					img.setImageUrl(jo.getString("icon"), ImageManager.get().getImageLoader());
					
					TextView name = (TextView)child.findViewById(R.id.tv_app_name);
					name.setText(jo.getString("name"));
					
					TextView desc = (TextView)child.findViewById(R.id.tv_app_descrption);
					desc.setText(jo.getString("description"));
					
					child.setTag(jo.getString("url"));
					// onClick recognises a row by the id ll_app_item and opens the URL read from
					// this tag.
					child.setOnClickListener(this);
					
					View sline = new View(Setting.this);
					sline.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,1));
					sline.setBackgroundColor(getResources().getColor(R.color.color_line));
					
					ll_app.addView(child);
					ll_app.addView(sline);
				}
				ll_app.setVisibility(View.VISIBLE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	
	}
	
	/**
	* @Title: getAppRecommendList 
	* @Description: 获取应用推荐列表
	 */
	private void getAppRecommendList(){
		WXAPIHelper.get().getAppRecommend(new OnResponseListener() {
			
			@Override
			public void onSuccess(String msg) {
				Message message = mHandler.obtainMessage();
				message.what = RESPONSE_APPLIST_SUCCESS;
				message.obj = msg;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onError(String errorMsg) {
				Message message = mHandler.obtainMessage();
				message.what = RESPONSE_APPLIST_FAIL;
				mHandler.sendMessage(message);
				
			}
			
			@Override
			public void onCache(String msg) {
				
			}
		});
	}
	
	/**
	* @Title: getWechatInfo 
	* @Description: 获取微信信息
	* @return String
	 */
	private String getWechatInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("微信版本:").append(AppManager.get().getAppVersionName(App.getApp(), "com.tencent.mm"));
		return sb.toString();
	}
	
	/**
	* @Title: qqLogin 
	* @Description: QQ登陆
	 */
	private void qqLogin(){
		ProgressManager.showLoading(this, this.getString(R.string.loading));
		WXAPIHelper.get().qqLogin(this, new OnResponseListener() {
			
			@Override
			public void onSuccess(String msg) {
				Message message = mHandler.obtainMessage();
				message.what = RESPONSE_BINDQQ_SUCCESS;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onError(String errorMsg) {
				Message message = mHandler.obtainMessage();
				message.what = RESPONSE_BINDQQ_FAIL;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onCache(String msg) {
				
			}
		});
	}

	@Override
	public void callback() {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				bindQQStyle();
			}
		});
	}

	@Override
	public void fail() {
		ProgressManager.hideLoading();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() ==  R.id.tv_new){
			UmengManager.get().onEvent("TouchHelp");
			Intent intent = new Intent();
			intent.setClass(this, MyWebView.class);
			// The help page URL comes from the online parameters, with the literal used when the
			// parameter is absent.
			String url = OnlineParamsManager.get().getOpVal("help_url", "http://app.theme-host.example/theme/help");
			intent.putExtra("url", url);
			this.startActivity(intent);
		}
		if(v.getId() == R.id.rl_clean){
			UmengManager.get().onEvent("TouchClearCache");
			// The size label is blanked before the folder is cleaned. onResume recomputes the size
			// only on the first resume, so the label stays empty afterwards.
			tv_cache.setText("");
			FileManager.get().cleanUserFolder();
		}
		// a recommended app item, its tag holds the link
		if(v.getId() == R.id.ll_app_item){
			if(v.getTag() != null) {
				UmengManager.get().onEvent("TouchApp");
				String url = (String) v.getTag();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				this.startActivity(intent);
			}
			
		}
		if(v.getId() ==  R.id.tv_root){
			UmengManager.get().onEvent("TouchRoot");
			Intent intent = new Intent();
			intent.setClass(this, MyWebView.class);
			String url = OnlineParamsManager.get().getOpVal("root_url", "http://app.theme-host.example/theme/root");
			intent.putExtra("url", url);
			this.startActivity(intent);
		}
		// Opens the SMS verification page. On RESULT_COMPLETE, data is cast to a map and its
		// "phone" entry is bound. The loader is shown here and shown again inside bindMobile.
		// Results other than complete are ignored.
		if(v.getId() ==  R.id.btn_bind_phone){
			RegisterPage page = new RegisterPage();
			page.setRegisterCallback(new EventHandler() {
				@Override
				public void afterEvent(int event, int result, Object data) {
					if (result == SMSSDK.RESULT_COMPLETE) {
		                @SuppressWarnings("unchecked")
						HashMap<String,Object> phoneMap = (HashMap<String, Object>) data;
		                String phone = (String) phoneMap.get("phone");
		                ProgressManager.showLoading(Setting.this, getString(R.string.loading));
		                bindMobile(phone);
		            }
				}
			});
			page.show(this);
		}
		if(v.getId() ==  R.id.btn_bind_qq){
			UmengManager.get().onEvent("TouchUserBind");
			qqLogin();
		}
		// Logs out locally, restyles both rows as unbound and hides logout. It then signs up
		// again, and only on success is the info line redrawn with the new user ID. Signup errors
		// leave the line as bindStyle set it.
		if(v.getId() ==  R.id.btn_logout){
			Env.get().logout();
			bindStyle();
			btn_exit.setVisibility(View.GONE);
			btn_exit.setOnClickListener(null);
			 WXAPIHelper.get().signup(new OnResponseListener(){

				@Override
				public void onSuccess(String msg) {
					Setting.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_app_info.setText(getAppInfo());
						}
					});
				}

				@Override
				public void onError(String errorMsg) {
					
				}

				@Override
				public void onCache(String msg) {
					
				}
				 
			 });
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting);
		tv_new = (TextView) this.findViewById(R.id.tv_new);
		tv_cache = (TextView)this.findViewById(R.id.tv_size);
		rl_clean = (RelativeLayout)this.findViewById(R.id.rl_clean);
		ll_app = (LinearLayout)this.findViewById(R.id.ll_app);
		tv_app_info = (TextView) this.findViewById(R.id.tv_app_info);
		tv_wechat_info = (TextView) this.findViewById(R.id.tv_wechat_info);
		tv_bind_phone = (TextView) this.findViewById(R.id.tv_bind_phone);
		tv_bind_qq = (TextView) this.findViewById(R.id.tv_bind_qq);
		btn_bind_phone = (Button) this.findViewById(R.id.btn_bind_phone);
		btn_bind_qq = (Button) this.findViewById(R.id.btn_bind_qq);
		btn_exit = (Button) this.findViewById(R.id.btn_logout);
		tv_root = (TextView) this.findViewById(R.id.tv_root);
		
		tv_new.setOnClickListener(this);
		rl_clean.setOnClickListener(this);
		tv_root.setOnClickListener(this);
		btn_bind_phone.setOnClickListener(this);
		btn_bind_qq.setOnClickListener(this);
		// Starts the asynchronous fetch. The rows appear later, when mHandler handles the success
		// message.
		getAppRecommendList();
		tv_app_info.setText(getAppInfo());
		tv_wechat_info.setText(getWechatInfo());
		bindStyle();
		if (Env.get().isQQBinded()||Env.get().isBindPhoneNum()) {
            btn_exit.setVisibility(View.VISIBLE);
			btn_exit.setOnClickListener(this);
        } else {
            btn_exit.setVisibility(View.GONE);
			btn_exit.setOnClickListener(null);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!isInitialize){
			isInitialize = true;
			initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);
    		initActionBarTitle(getString(R.string.setting));
    		initActionBarDisplayShowHomeEnabled(true);
    		initActionBarDisplayHomeAsUpEnabled(true);
    		
        	File imageFolder = new File(FileManager.get().getImageFolder());
        	File userThemeFolder = new File(FileManager.get().getThemeFolder()+Env.get().getUsername());
        	File userTempFolder = new File(FileManager.get().getTempFolder()+Env.get().getUsername());
        	tv_cache.setText(FileManager.get().getFolderSizeStr(userThemeFolder,userTempFolder,imageFolder));
		}
	}
	
	
}
