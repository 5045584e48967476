/*
 * Full-screen check-in prompt with an optional online-configured banner; confirming check-in
 * shares to WeChat and then reports the check-in task. The constructor inflates the layout, sizes
 * the sections, wires the close and check-in buttons and calls init, which fills or hides the
 * banner area from the check-in ads JSON. Pressing check-in opens a confirmation AlertDialog on
 * the activity and dismisses this dialog. The confirmation's positive button drives a chain of
 * callbacks from the share result to the task response, and each failure or cancel path hides the
 * loading indicator and shows an error toast.
 */
package net.tr.wxtheme.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.ImageManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.ProgressManager;
import net.tr.wxtheme.manager.TaskManager;
import net.tr.wxtheme.manager.UIManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;
import net.tr.wxtheme.ui.MyWebView;
import net.tr.wxtheme.wechat.WechatActionListener;
import net.tr.wxtheme.wechat.WechatManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinTips extends Base implements View.OnClickListener {
	/**
	 * Kept as an Activity rather than a plain Context because show() checks isFinishing and the
	 * banner and confirmation start activities and dialogs from it.
	 */
	Activity mContext;
	NetworkImageView iv_banner;
	Button btn_checkin;
	ImageButton ibtn_close;
	TextView tv_tag;
	View view_title, view_content, view_tag, view_bottom;

	public CheckinTips(Activity context) {
		super(context, R.style.DialogFullscreen);
		mContext = context;
		setContentView(R.layout.tips_checkin);

		view_title = findViewById(R.id.view_title);
		view_content = findViewById(R.id.view_content);
		view_tag = findViewById(R.id.view_tag);
		view_bottom = findViewById(R.id.view_bottom);
		ibtn_close = (ImageButton) findViewById(R.id.ibtn_close);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		iv_banner = (NetworkImageView) findViewById(R.id.iv_banner);
		btn_checkin = (Button) findViewById(R.id.btn_checkin);

		// The four sections and the banner all get the same 570 width so they line up; only the
		// banner gets a fixed 310 height, the others wrap their content.
		UIManager.get().setViewScaleLength(view_title, 570,
				LayoutParams.WRAP_CONTENT);
		UIManager.get().setViewScaleLength(view_content, 570,
				LayoutParams.WRAP_CONTENT);
		UIManager.get().setViewScaleLength(view_tag, 570,
				LayoutParams.WRAP_CONTENT);
		UIManager.get().setViewScaleLength(view_bottom, 570,
				LayoutParams.WRAP_CONTENT);
		UIManager.get().setViewScaleLength(iv_banner, 570, 310);

		ibtn_close.setOnClickListener(this);
		btn_checkin.setOnClickListener(this);

		// Outside touches no longer dismiss the dialog, so the user has to press close, which
		// records the give-up, or check-in.
		setCanceledOnTouchOutside(false);

		// Must run after the findViewById calls above, since init writes to tv_tag, iv_banner,
		// view_content and view_tag.
		init();
	}

	/**
	 * The dialog is created in the Builder's constructor, so its layout and init have already run;
	 * build returns that same instance on every call.
	 */
	public static class Builder {
		final CheckinTips mCheckinTips;
		private final Activity activity;

		public Builder(Activity activity) {
			this.activity = activity;
			mCheckinTips = new CheckinTips(this.activity);
		}

		public CheckinTips build() {
			return mCheckinTips;
		}
	}
	
	/**
	 * Confirmation step: the positive button shows a loading indicator, asks WechatManager to
	 * share, and only on share completion runs the "check_in" task, whose response decides the
	 * result toast.
	 */
	private void showCheckinDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.confirm_title);
		builder.setMessage(R.string.checkin_tips);
		builder.setPositiveButton(R.string.upload_share,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ProgressManager.showLoading(mContext,
								mContext.getString(R.string.tips_getting_data));
						WechatManager.get().shareCheckin(true,
								new WechatActionListener() {

									@Override
									public void onError() {
										ProgressManager.hideLoading();
										Toast.makeText(mContext,
												R.string.msg_error,
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onComplete(String token,
											Intent data) {
										// The task is reported only after the share completes; the
										// token and data passed in are not used.
										TaskManager.get().doTask("check_in",
												new OnResponseListener() {

													@Override
													public void onError(
															String error) {
														ProgressManager
																.hideLoading();
														Toast.makeText(
																mContext,
																R.string.msg_error,
																Toast.LENGTH_SHORT)
																.show();
													}

													@Override
													public void onSuccess(
															String response) {
														ProgressManager
																.hideLoading();
														// For a response of {"valid":true,"cost":5} the
														// success toast is formatted with 5 and the method
														// returns; {"valid":false}, a missing key or
														// unparseable text all end at the "no" toast below.
														try {
															JSONObject json = new JSONObject(
																	response);
															boolean valid = json
																	.getBoolean("valid");
															
															if (valid) {
																int cost = json.getInt("cost");
																Toast.makeText(
																		mContext,
																		mContext.getString(
																				R.string.msg_share_checkin_ok,
																				cost),
																		Toast.LENGTH_SHORT)
																		.show();

																return;
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}

														// Reached when "valid" is false or when parsing
														// threw, so any unreadable response is shown as a
														// failed check-in rather than an error.
														Toast.makeText(
																mContext,
																R.string.msg_share_checkin_no,
																Toast.LENGTH_SHORT)
																.show();
													}

													// Cached responses are ignored, so the loading
													// indicator stays up until onSuccess or onError
													// arrives.
													@Override
													public void onCache(
															String cached) {
													}
												});
									}

									// A cancelled share is reported with the same error toast as a
									// failed one.
									@Override
									public void onCancel() {
										ProgressManager.hideLoading();
										Toast.makeText(mContext,
												R.string.msg_error,
												Toast.LENGTH_SHORT).show();
									}
								});
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Banner setup from the check-in ads JSON: "v" must equal 1 to show the tag text "n", load the
	 * image "b" and link the banner to "u"; any other number hides the content and tag views.
	 */
	public void init() {
		try {
			final JSONObject checkinAds = OnlineParamsManager.get().getCheckinAds();
			// If "v" is missing or not a number the exception skips both branches, so the content
			// and tag views keep the visibility set in the layout.
			boolean valid = checkinAds.getInt("v") == 1;
			if (valid) {
				tv_tag.setText(checkinAds.getString("n"));
				iv_banner.setImageUrl(checkinAds.getString("b"), ImageManager
						.get().getImageLoader());

				// "u" is read only when the banner is tapped, so a missing link just logs the
				// exception and nothing opens.
				iv_banner.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							UmengManager.get().onEvent("TouchCheckinBanner");
							Intent intent = new Intent(mContext, MyWebView.class);
							String url = checkinAds.getString("u");
							intent.putExtra("url", url);
							mContext.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
				view_content.setVisibility(View.VISIBLE);
				view_tag.setVisibility(View.VISIBLE);
			} else {
				view_content.setVisibility(View.GONE);
				view_tag.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtn_close) {
			// 放弃一键签到
			TaskManager.get().setCheckinGiveup();
			dismiss();
		}else if (v.getId() == R.id.btn_checkin) {
			// The confirmation is a separate dialog on the activity, so dismissing this one right
			// after does not close it.
			showCheckinDialog();
			
			dismiss();
		}
	}
	
	@Override
	public void show() {
		// Skips showing while the activity is finishing, avoiding adding a window for an activity
		// that is being closed.
		if (mContext.isFinishing()) {
			
		}else
			super.show();
	}
}
