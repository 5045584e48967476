/*
 * Wraps the WeChat open SDK in one process-wide instance. get() creates the instance lazily,
 * refreshes the app ID and secret from online params on every call, and builds and registers the
 * IWXAPI once. Login sends a SendAuth request, and the reply intent goes to onWechatResponse,
 * which swaps the code for a token and then fetches user info over Volley; onWechatBindResponse
 * hands the resulting openid on to WXAPIHelper. Share methods build a text, image, emoji or web
 * page WXMediaMessage, often after loading a thumbnail with Volley's image loader. Each login, pay
 * or share call overwrites the single listener field, which getWechatActionListener exposes.
 */
package net.tr.wxtheme.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

import net.tr.wxtheme.App;
import net.tr.wxtheme.api.WXBaseAPI;
import net.tr.wxtheme.R;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.ImageManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.model.MTheme;
import net.tr.wxtheme.ui.Home;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so every caller goes through get() and shares one instance,
 * including its listener and the bundle recorded by callFromWX.
 */
public class WechatManager {

	private Context mContext;

	/**
	 * Built by init(); every send method uses it, so init must have run first, which get() ensures
	 * on its first call.
	 */
	private IWXAPI api;

	/**
	 * Extras of the last intent given to callFromWX; resp() reads the transaction from them. Until
	 * callFromWX runs it is null, and getTransaction then makes a fresh id.
	 */
	private Bundle bundle;
	/**
	 * One listener serves every flow; login, pay (when given one) and all share entry points
	 * replace it, and setActionType tags the flow it currently serves.
	 */
	WechatActionListener mWechatActionListener;
	/**
	 * Sent as the state of the auth request and compared on the reply, so auth replies that carry
	 * any other state are dropped.
	 */
	public static final String WECHAT_REQUEST_STATE="wxtheme";
	public static final String CALL_ACTION="com.tecent.mm.call.action";
	/**
	 * Reassigned on every get() from the wechat_key online param, falling back to the value from
	 * App; init reads it when it creates the API.
	 */
	public String WECHAT_APPID;
	public String WECHAT_APPSECRET;

	/**
	 * Set by init; get() checks it so that the API is built only on the first call.
	 */
	private boolean isInit = false;
	
	static WechatManager mWechatManager;
	
	private WechatManager() {
		
	}
	
	/**
	 * Appends the current millisecond clock to type, so "img" at 12345 ms gives "img12345"; a null
	 * type leaves only the digits. Two calls with the same type in the same millisecond give the
	 * same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * The ID and secret are refreshed on every call, but the IWXAPI is built only on the first
	 * one. A later ID change reaches the API only when doWechatLogin or doWechatPay runs init
	 * again.
	 */
	public static WechatManager get() {
		if(mWechatManager==null){
			mWechatManager=new WechatManager();
		}
		
		mWechatManager.WECHAT_APPID=OnlineParamsManager.get().getOpVal("wechat_key", App.getApp().getWechatAppID());
		mWechatManager.WECHAT_APPSECRET=OnlineParamsManager.get().getOpVal("wechat_secret", App.getApp().getWechatAppSecret());
		if(!mWechatManager.isInit){
			mWechatManager.init(App.getApp());
		}
		return mWechatManager;
	}

	/**
	 * Shared failure path for the login steps: it only forwards to the listener's onError, if one
	 * is set, and retries nothing.
	 */
	private void onLoginError() {
		if(mWechatActionListener!=null){
			mWechatActionListener.onError();
		}
	}

	/**
	 * Reuses the transaction of the incoming GetMessageFromWX request held in bundle; when none
	 * was recorded it builds a fresh time-based id.
	 */
	private String getTransaction(final Bundle bundle) {
		return (bundle == null) ? buildTransaction(null) : new GetMessageFromWX.Req(bundle).transaction;
	}
	/**
	 * First OAuth step: a GET on WeChat's access_token endpoint, queued on WXBaseAPI's Volley
	 * queue. Any reply that parses as JSON reaches listener, even one holding an error code, so
	 * the caller must check for access_token. Parse or network failures go to onLoginError.
	 */
	private void getWechatAccessToken(String code, Response.Listener listener){
		String reqUrl="https://api.weixin.qq.com/sns/oauth2/access_token?appid="+WECHAT_APPID+"&secret="+WECHAT_APPSECRET+"&code="+code+"&grant_type=authorization_code";
		// The logged URL leaves out the secret and the code.
		Log.i("Request access token url", "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+WECHAT_APPID+"&grant_type=authorization_code");
		StringRequest stringRequest=new StringRequest(reqUrl, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Log.d("WXLogin", "===AccessToken===");
				try {
					JSONObject object=new JSONObject(response);
					if(listener!=null){
						listener.onResponse(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoginError();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("WXLogin", "===Error==="+error.getMessage(), error);
				onLoginError();
			}
		});
		
		WXBaseAPI.getQueue().add(stringRequest);
		
	}
	
	/**
	 * Second OAuth step: fetches the profile, adds the token under access_token and copies
	 * headimgurl into head before calling listener. A reply without headimgurl, such as an error
	 * reply, throws JSONException and ends in onLoginError.
	 */
	final void getWechatUserInfo(final String access_token, String openid, Response.Listener listener){
		String reqUrl="https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
		StringRequest stringRequest=new StringRequest(reqUrl, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Log.d("WXLogin", "===UserInfo==="+response);
				try {
					JSONObject object=new JSONObject(response);
					object.put("access_token", access_token);
					object.put("head", object.getString("headimgurl"));
					if(listener!=null){
						listener.onResponse(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoginError();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("WXLogin", "===Error==="+error.getMessage(), error);
				onLoginError();
			}
		});
		
		WXBaseAPI.getQueue().add(stringRequest);
	
	}
	
	/**
	 * Tags the listener as share_pengyouquan or share_weixin to match the scene, then picks the
	 * timeline or single-chat scene and sends. Emoji and web page shares go through here;
	 * sendImage and sendText build their own request and leave the action type as it was.
	 */
	private void req(final WXMediaMessage wxMediaMessage, final String type, final boolean showInTimeline) {
		
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(type);
		req.message = wxMediaMessage;
		if(mWechatActionListener!=null){
			if(showInTimeline){
				mWechatActionListener.setActionType("share_pengyouquan");
			}else{
				mWechatActionListener.setActionType("share_weixin");
			}
		}
		req.scene = showInTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * Answers a request that WeChat sent to this app, instead of starting a new share, and reuses
	 * the transaction recorded from the call intent.
	 */
	private void resp(final WXMediaMessage wxMediaMessage) {

		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		resp.transaction = getTransaction(bundle);
		resp.message = wxMediaMessage;
		api.sendResp(resp);
	}

	
	
	/**
	 * Runs when WeChat opens this app: it stores the extras so that a later resp() answers the
	 * right transaction, starts Home with CALL_ACTION and finishes the calling activity.
	 */
	public void callFromWX(Activity context, Intent intent){
		Intent callIntent = new Intent(context,Home.class);
		bundle=intent.getExtras();
		callIntent.setAction(CALL_ACTION);
		context.startActivity(callIntent);
		context.finish();
	}
	/**
	 * The listener must not be null here, because setActionType is called on it unconditionally.
	 * The auth result comes back as an intent, which must then be passed to onWechatResponse or
	 * onWechatBindResponse.
	 */
	public void doWechatLogin(WechatActionListener listener){
		mWechatActionListener=listener;
		mWechatActionListener.setActionType("wechat_login");
		init(App.getApp());
		SendAuth.Req req=new SendAuth.Req();
		req.scope="snsapi_userinfo";
		req.state=WECHAT_REQUEST_STATE;
		api.sendReq(req);
	}
	
	/**
	 * Every key must be present in json; a missing one throws JSONException before anything is
	 * sent. appId comes from WECHAT_APPID, not from the JSON, and a null listener keeps whatever
	 * listener was set before.
	 */
	public void doWechatPay(JSONObject json, WechatActionListener listener) throws JSONException{
		if(listener!=null){
			mWechatActionListener=listener;
			mWechatActionListener.setActionType("wechat_pay");
		}
		
		init(App.getApp());
		PayReq request = new PayReq();
		request.appId = WECHAT_APPID;
		request.partnerId = json.getString("partner_id");
		request.prepayId= json.getString("prepay_id");
		request.packageValue = json.getString("package");
		request.nonceStr= json.getString("noncestr");
		request.timeStamp= json.getString("timestamp");
		request.sign= json.getString("sign");
		api.sendReq(request);
	}
	
	public WechatActionListener getWechatActionListener() {
		return mWechatActionListener;
	}
	
	/**
	 * Builds and registers a new IWXAPI with the current WECHAT_APPID, replacing any earlier one.
	 * The context is kept for the resource reads in sendEmoji and sendWebPage.
	 */
	public void init(Context context) {
		mContext = context;
		api = WXAPIFactory.createWXAPI(context, WECHAT_APPID, true);
		api.registerApp(WECHAT_APPID);
		isInit = true;
	}
	
	/**
	 * Runs the whole login chain, then binds the openid through WXAPIHelper and reports onComplete
	 * or onError to the current listener. If the profile has no openid, nothing is reported.
	 */
	public void onWechatBindResponse(Intent intent){
		onWechatResponse(intent,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject userInfo) {
				Log.e("Wechat login resp",userInfo.optString("openid"));
				String openid=null;
				try {
					openid=userInfo.getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(openid!=null){
					WXAPIHelper.get().bindWechat(openid,userInfo,new WXAPIHelper.OnResponseListener() {
						
						@Override
						public void onSuccess(String data) {
							if(mWechatActionListener!=null){
								mWechatActionListener.onComplete();
							}
							
						}
						
						@Override
						public void onError(String error) {
							if(mWechatActionListener!=null){
								mWechatActionListener.onError();
							}
						}
						
						@Override
						public void onCache(String data) {
							
						}
					});
				}
			}
		});
	}

	/**
	 * Only a reply whose state equals WECHAT_REQUEST_STATE goes on, to the token fetch and then
	 * the user info fetch, and the final profile goes to listener. A null intent or a foreign
	 * state returns without calling any listener.
	 */
	public void onWechatResponse(Intent intent, final Response.Listener listener){
		Log.i("Wechat Login Resp", intent+"");
		if(intent!=null){
			SendAuth.Resp resp=new SendAuth.Resp(intent.getExtras());
			if(resp.state!=null && resp.state.equals(WECHAT_REQUEST_STATE)){
				getWechatAccessToken(resp.code, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject token) {
						// WeChat error replies lack access_token and openid, so they take the
						// onLoginError branch.
						if(token!=null && token.has("access_token") && token.has("openid")){
							try {
								String access_token=token.getString("access_token");
								String openid=token.getString("openid");
								getWechatUserInfo(access_token, openid, listener);
							} catch (Exception e) {
								if(mWechatActionListener!=null){
									mWechatActionListener.onError();
								}
							}
						}else{
							onLoginError();
						}
					}
				});
			}
		}
	}
	
	/**
	 * 发送表情
	 * @param showInTimeline
	 * @param emojiResId
	 * @param thumbResId
	 */
	public void sendEmoji(final int emojiResId, final int thumbResId, boolean showInTimeline, boolean isReq){
		// Emoji and thumbnail bytes are read from resources through mContext, so init must already
		// have set it.
		final WXEmojiObject emoji = new WXEmojiObject();
		emoji.emojiData = Util.readFromRes(mContext, emojiResId);

		final WXMediaMessage msg = new WXMediaMessage(emoji);
		msg.thumbData = Util.readFromRes(mContext, thumbResId);
		// isReq chooses between starting a new share and answering WeChat's pending request.
		if(isReq){
			req(msg, "emoji", showInTimeline);
		}else{
			resp(msg);
		}
	}
	/**
	 * 发送一个图片
	 * @param showInTimeline
	 * @param originBitmap : 不需要用户自己释放
	 */
	public void sendImage(final Bitmap originBitmap, final boolean showInTimeline){
		sendImage(originBitmap, showInTimeline, Bitmap.CompressFormat.PNG);
	}
	public void sendImage(final Bitmap originBitmap, final boolean showInTimeline, final int thumbWidth, final int thumbHeight, final Bitmap.CompressFormat compressFormat){
		// The full bitmap goes into the image object, and a scaled copy becomes thumbData.
		final WXImageObject imageObject = new WXImageObject(originBitmap);

		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;

		// Scaling ignores the aspect ratio: with the default overload, a 600x300 source becomes a
		// 150x150 thumbnail.
		final Bitmap thumbBitmap = Bitmap.createScaledBitmap(originBitmap, thumbWidth, thumbHeight, true);
		// From here on the caller's bitmap is recycled, so callers must not use it after the call.
		originBitmap.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBitmap, true, compressFormat);

		// Unlike req(), this path does not set the listener's action type.
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = showInTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	public void sendImage(final Bitmap originBitmap, final boolean showInTimeline, final Bitmap.CompressFormat compressFormat){
		// Fixes the thumbnail at 150 by 150. The two-argument overload also fixes PNG, while
		// shareDIY passes JPEG.
		sendImage(originBitmap, showInTimeline, 150, 150, compressFormat);
	}

	/**
	 * 分享一段文字
	 * @param text
	 * @param showInTimeline
	 */
	public void sendText(final String text, final boolean showInTimeline){
		final WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		final WXMediaMessage msg = new WXMediaMessage(textObj);
		// The text is reused as the message description.
		msg.description = text;

		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = showInTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	/**
	 * 分享一个网页
	 * @param title
	 * @param description
	 * @param url
	 * @param thumb_resid
	 * @param showInTimeline
	 */
	
	public void sendWebPage(final String title, final String description, final String url, final int thumb_resid, final boolean showInTimeline){
		final WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;

		// The resource is decoded at full size and passed to Util.bmpToByteArray unscaled, unlike
		// the Bitmap overload below.
		final Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), thumb_resid);
		msg.thumbData = Util.bmpToByteArray(bmp, true);
		
		req(msg, "webpage", showInTimeline);
	}
	public void sendWebPage(final String title, final String description, final String url, final Bitmap thumb, final boolean showInTimeline){
		final WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;

		// Each side is capped at 150 on its own: a 400x100 thumb asks Util.extractThumbNail for
		// 150x100, and a 120x80 thumb keeps 120x80.
		int tWidth =  thumb.getWidth();
		tWidth = tWidth > 150 ? 150 : tWidth;
		int tHeight = thumb.getHeight();
		tHeight = tHeight > 150 ? 150 : tHeight;
		
		msg.thumbData = Util.bmpToByteArray(Util.extractThumbNail(thumb, tWidth, tHeight, true), true);

		req(msg, "webpage", showInTimeline);
	}
	
	public void setWechatActionListener(WechatActionListener listener){
		mWechatActionListener=listener;
	}
	
	/*
	 * The share methods below load a picture first. Volley's loader answers at once with no bitmap
	 * while it fetches (isImmediate), then again with the bitmap; only a later empty answer fails.
	 */
	public void shareTheme(final MTheme theme, final JSONObject share, final boolean inTimeline, final WechatActionListener listener) throws JSONException{
		// Share text comes from server templates: t gets the theme name, c is used as is, and u
		// gets the user id and then the theme id, so u must hold two placeholders in that order. A
		// missing key throws before any image loading starts.
		final String title = String.format(share.getString("t"), theme.getName());
		final String description = share.getString("c");
		final String url = String.format(share.getString("u"), Env.get().getUserId(), theme.getId());

		final String coverURL = theme.getCover();
		mWechatActionListener=listener;
		ImageManager.get().getImageBitmap(coverURL, new ImageLoader.ImageListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// This uses the listener parameter, not the field, so a later share that replaces
				// the field does not redirect this error.
				listener.onError();
			}
			
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if(response.getBitmap()!=null){
					// mWechatManager is this same singleton, since the constructor is private.
					mWechatManager.sendWebPage(title, description, url, response.getBitmap(), inTimeline);
				}else if(!isImmediate){
					listener.onError();
				}
			}
		});
	}
	
	/**
	 * The title wording is fixed apart from the theme name; the link comes from the
	 * theme_share_url online param, with a built-in fallback.
	 */
	public void shareTheme(final MTheme theme, final boolean inTimeline, final WechatActionListener listener){
		final String title = "超喜欢《" + theme.getName() + "》 这套微信主题";
		final String coverURL = theme.getCover();
		final String url = OnlineParamsManager.get().getOpVal("theme_share_url", "http://share.example/app/");
		this.mWechatActionListener=listener;
		ImageManager.get().getImageBitmap(coverURL, new ImageLoader.ImageListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError();
			}
			
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if(response.getBitmap()!=null){
					mWechatManager.sendWebPage(title, "免费精美卡通主题,一键更换微信主题", url, response.getBitmap(), inTimeline);
				}else if(!isImmediate){
					listener.onError();
				}
			}
		});
	}
	
	/**
	 * 用户分享指定的DIY图片
	 * @param path 图片在本地的地址
	 * @param inTimeline 是否至朋友圈
	 */
	public void shareDIY(String path, boolean inTimeline){
		// A null path or a missing file returns without telling any listener.
		if(path == null || (! new File(path).exists()) ) return; 
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			mWechatManager.sendImage(bitmap, inTimeline, Bitmap.CompressFormat.JPEG);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Always shares to the timeline, with the image at image_url as the web page thumbnail.
	 */
	public void shareAppAds(final String title, final String description, final String image_url, final String url, final WechatActionListener listener){
		mWechatActionListener= listener;
		ImageManager.get().getImageBitmap(image_url, new ImageLoader.ImageListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				listener.onError();
			}
			
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if(response.getBitmap()!=null){
					mWechatManager.sendWebPage(title, description, url, response.getBitmap(), true);
				}else if(!isImmediate){
					listener.onError();
				}
			}
		});
	}
	
	/**
	 * 分享任务网页，用于解锁某个模板
	 */
	public void shareToUnlockDIYTemplate(boolean inTimeline, final WechatActionListener listener){
		
		// All four values come from online params with built-in defaults. A task_share_image of
		// logo selects the launcher icon, which skips loading and sends at once.
		final String title = OnlineParamsManager.get().getOpVal("task_share_title", "微信可以换主题啦,快给你微信换上精美的主题吧");
		final String description = OnlineParamsManager.get().getOpVal("task_share_description", "免费精美卡通主题,一键更换微信主题");
		final String url = OnlineParamsManager.get().getOpVal("task_share_url", "http://share.example/app/");
		final String imageUrl = OnlineParamsManager.get().getOpVal("task_share_image", "logo");
		
		mWechatActionListener= listener;
		if(imageUrl.equals("logo")){
			mWechatManager.sendWebPage(title, description, url, R.drawable.ic_launcher, inTimeline);
		}else{
			ImageManager.get().getImageBitmap(imageUrl, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					listener.onError();
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if(response.getBitmap()!=null){
						mWechatManager.sendWebPage(title, description, url, response.getBitmap(), inTimeline);
					}else if(!isImmediate){
						listener.onError();
					}
				}
			});
		}
	}
	/**
	 * Uses the same params as the unlock share. When a remote image is set, checkin_share_type
	 * also applies: 0 shares a web page, 1 shares checkin_share_pic as a picture, and 2 shares
	 * getCheckinShareText as text. With the logo default that type is never read.
	 */
	public void shareCheckin(boolean inTimeline, final WechatActionListener listener){
		final String title = OnlineParamsManager.get().getOpVal("task_share_title", "微信可以换主题啦,快给你微信换上精美的主题吧");
		final String description = OnlineParamsManager.get().getOpVal("task_share_description", "免费精美卡通主题,一键更换微信主题");
		final String url = OnlineParamsManager.get().getOpVal("task_share_url", "http://share.example/app/");
		final String imageUrl = OnlineParamsManager.get().getOpVal("task_share_image", "logo");
		
		mWechatActionListener= listener;
		if(imageUrl.equals("logo")){
			mWechatManager.sendWebPage(title, description, url, R.drawable.ic_launcher, inTimeline);
		}else{
			// 0: 网页, 1: 图片, 2: 文字
			final int share_type = Integer.parseInt(OnlineParamsManager.get().getOpVal("checkin_share_type", "0"));
			if(share_type == 2){
				final String text = OnlineParamsManager.get().getCheckinShareText();
				mWechatManager.sendText(text, inTimeline);
				return;
			}
			final String img_url = (share_type == 1 ? OnlineParamsManager.get().getOpVal("checkin_share_pic") : imageUrl);
			ImageManager.get().getImageBitmap(img_url, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					listener.onError();
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if(response.getBitmap()!=null){
						if(share_type == 1){
							// Type 1 sends the loaded bitmap itself as an image message, with a
							// 150x150 PNG thumbnail.
							mWechatManager.sendImage(response.getBitmap(), inTimeline);
						}else{
							mWechatManager.sendWebPage(title, description, url, response.getBitmap(), inTimeline);
						}
					}else if(!isImmediate){
						listener.onError();
					}
				}
			});
		}
	}
	/**
	 * Reads the same params as shareToUnlockDIYTemplate and follows the same path, so both shares
	 * carry the same content.
	 */
	public void shareMission(boolean inTimeline, final WechatActionListener listener) {
		final String title = OnlineParamsManager.get().getOpVal("task_share_title", "微信可以换主题啦,快给你微信换上精美的主题吧");
		final String description = OnlineParamsManager.get().getOpVal("task_share_description", "免费精美卡通主题,一键更换微信主题");
		final String url = OnlineParamsManager.get().getOpVal("task_share_url", "http://share.example/app/");
		final String imageUrl = OnlineParamsManager.get().getOpVal("task_share_image", "logo");
		
		mWechatActionListener= listener;
		if(imageUrl.equals("logo")){
			mWechatManager.sendWebPage(title, description, url, R.drawable.ic_launcher, inTimeline);
		}else{
			ImageManager.get().getImageBitmap(imageUrl, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					listener.onError();
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if(response.getBitmap()!=null){
						mWechatManager.sendWebPage(title, description, url, response.getBitmap(), inTimeline);
					}else if(!isImmediate){
						listener.onError();
					}
				}
			});			
		}
	}
}
