/*
 * Lazily created singleton that builds an app-promotion dialog from an online JSON parameter and
 * drives two actions from it. The dialog fills its views from the JSON keys described in
 * AdsDialog. It also keeps the parsed object so that the invite button can share through WeChat
 * and the install button can open a link. After a WeChat share completes, the "share_yys" task is
 * reported through TaskManager, and a toast tells the user whether the reward was granted.
 * showAppAds displays the dialog, while shareAppAds starts the share without showing it.
 */
package net.tr.wxtheme.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;

import net.tr.wxtheme.R;
import net.tr.wxtheme.wechat.WechatActionListener;
import net.tr.wxtheme.wechat.WechatManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager {
	static AdsManager mAdsManager;

	private AdsManager() {

	}

	/**
	 * The instance is created on the first call and returned on every later call.
	 */
	public static AdsManager get() {
		if (mAdsManager == null) {
			mAdsManager = new AdsManager();
		}
		return mAdsManager;
	}

	/**
	 * Dialog whose constructor looks up every view before init() fills them, so the order of those
	 * steps matters.
	 */
	class AdsDialog extends Dialog implements View.OnClickListener {
		/**
		 * 数据格式
		 * <p>
		 * t 標題 n 名稱 d 描述 i 圖標連結 l 領取間隔时间 u 下載連結 b 下載按鈕是否顯示 s:st 分享標題
		 * sd 分享描述 si 分享圖標 su 分享連結
		 */
		String dataDefault = "{'t': '邀请好友使用音乐说送30金币', 'n': '音乐说','i':'http://img.example/mf/msimg/helper/logo100.png','d':'有声朋友圈,遇见陌生人','l':'每周一次领取机会哦','u':'http://img.example/mf/msimg/helper/logo100.png','b':1,'s':{'st':'音乐说:有声的朋友圈,遇见陌生人','sd':'给自己五分钟,找一个虚拟恋人','si':'http://img.example/mf/msimg/helper/logo100.png','su':'http://app.example/'}}";
		Context mContext;
		View view_main;
		TextView tv_title, tv_name, tv_des, tv_interval_time;
		NetworkImageView iv_icon;
		Button btn_invite, btn_install;
		JSONObject data;

		public AdsDialog(Context mContext) {
			super(mContext, 2131493102);
			this.mContext = mContext;
			setContentView(R.layout.view_ads);
			view_main = findViewById(R.id.view_main);
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_name = (TextView) findViewById(R.id.tv_name);
			tv_des = (TextView) findViewById(R.id.tv_des);
			tv_interval_time = (TextView) findViewById(R.id.tv_interval_time);
			iv_icon = (NetworkImageView) findViewById(R.id.iv_icon);
			btn_invite = (Button) findViewById(R.id.btn_invite);
			btn_install = (Button) findViewById(R.id.btn_install);
			// The root view is stretched to the full screen width reported by UIManager, and its
			// height wraps the content.
			UIManager.get().setViewLength(view_main,
					UIManager.get().getScreenWidth(), LayoutParams.WRAP_CONTENT);

			UIManager.get().setViewScaleLength(iv_icon, 150, 150);
			iv_icon.setDefaultImageResId(net.tr.wxtheme.R.drawable.ic_launcher);
			btn_invite.setOnClickListener(this);
			btn_install.setOnClickListener(this);
			// Touching outside the dialog does not dismiss it, so it closes only through the
			// buttons, the back key or a successful share.
			setCanceledOnTouchOutside(false);
			init();
		}

		void init() {
			try {
				// The online parameter "app_ads" supplies the JSON, and dataDefault is used as the
				// fallback when it is absent.
				String json = OnlineParamsManager.get().getOpVal("app_ads",
						dataDefault);
				// data is assigned before any key is read, so it stays non-null whenever the text
				// parses, even if a later getString fails. If parsing itself fails, data stays
				// null and the button handlers do nothing.
				data = new JSONObject(json);
				String title = data.getString("t");
				String name = data.getString("n");
				String des = data.getString("d");
				String icon = data.getString("i");
				String time = data.getString("l");
				int can_down = data.getInt("b");
				tv_title.setText(title);
				tv_name.setText(name);
				tv_des.setText(des);
				// Only the value 1 shows the install button; for example, 0 or 2 hides it.
				if (can_down == 1) {
					btn_install.setVisibility(View.VISIBLE);
				} else {
					btn_install.setVisibility(View.GONE);
				}
				iv_icon.setImageUrl(icon, ImageManager.get().getImageLoader());
				tv_interval_time.setText(time);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v) {

			// Each button first logs its own analytics event and only then performs its action.
			if (v.getId() == R.id.btn_invite) {
				UmengManager.get().onEvent("TouchAppAdsInvite");
				share();
			} else if (v.getId() == R.id.btn_install) {
				UmengManager.get().onEvent("TouchAppAdsInstall");
				if (data != null) {
					try {
						// The "u" link is opened with ACTION_VIEW, so whichever app handles that
						// URI, such as a browser or store, receives it.
						Uri uri = Uri.parse(data.getString("u"));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						getContext().startActivity(intent);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * The loading indicator is shown first, and every outcome hides it: completion, error,
		 * cancel, task error and a JSON failure while reading "s".
		 */
		public void share() {
			if (data != null) {
				try {
					// The cast requires the dialog's context to be an Activity; both public entry
					// points pass one.
					ProgressManager.showLoading((Activity) mContext, "正在分享....");
					JSONObject sJson = data.getJSONObject("s");
					String sdtitle = sJson.getString("st");
					String des = sJson.getString("sd");
					String siUrl = sJson.getString("si");
					String suUrl = sJson.getString("su");
					WechatManager.get().shareAppAds(sdtitle, des, siUrl, suUrl,
							new WechatActionListener() {
								@Override
								public void onComplete(String platform,
										Intent data) {
									// The task is reported only after WeChat confirms the share,
									// and the server's response decides which toast appears.
									TaskManager.get().doTask("share_yys",
											new WXAPIHelper.OnResponseListener() {
												@Override
												public void onCache(String result) {
												}

												@Override
												public void onSuccess(
														String result) {
													ProgressManager
															.hideLoading();
													// On any server response, the dialog is dismissed
													// before the result is checked.
													dismiss();
													// The reward toast appears only when the result
													// parses and has "valid" set to true. An empty
													// result, unparsable text, a missing key or false
													// all fall through to the once-a-week message.
													boolean isSucc = false;
													if (!TextUtils
															.isEmpty(result)) {
														try {
															JSONObject json = new JSONObject(
																	result);
															if (json
																	.has("valid")
																	&& json.getBoolean("valid")) {
																isSucc = true;
																Toast.makeText(
																		mContext,
																		"谢谢分享,获得30金币",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
													if (!isSucc) {
														Toast.makeText(
																mContext,
																"一周只能获取一次喔",
																Toast.LENGTH_SHORT)
																.show();
													}
												}

												@Override
												public void onError(String err) {
													ProgressManager
															.hideLoading();
													Toast.makeText(
															mContext,
															"分享出错了,请稍后重试...",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
								}

								@Override
								public void onError() {
									ProgressManager.hideLoading();
									Toast.makeText(mContext,
											"分享出错了,请稍后重试...", Toast.LENGTH_SHORT)
											.show();
								}

								@Override
								public void onCancel() {
									ProgressManager.hideLoading();

								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
					// Hiding the loading indicator here is needed because it was already shown
					// before the "s" fields were read.
					ProgressManager.hideLoading();
				}
			}
		}

		@Override
		public void show() {
			super.show();

		}
	}

	/**
	 * The dialog is built so that init() loads the share data, but it is never shown; share() runs
	 * directly.
	 */
	public void shareAppAds(Activity mContext) {
		// Nothing happens if the Activity is already finishing, which avoids attaching a window to
		// it.
		if (!mContext.isFinishing()) {
			AdsDialog dialog = new AdsDialog(mContext);
			dialog.share();
		}
	}

	public void showAppAds(Activity mContext) {
		if (!mContext.isFinishing()) {
			AdsDialog dialog = new AdsDialog(mContext);
			dialog.show();
		}
	}
}
