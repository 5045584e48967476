/*
 * Exit confirmation shown as a full-screen dialog with an optional online-configured banner. The
 * constructor inflates the layout, sizes the sections, wires the three buttons and calls init,
 * which shows or hides the banner area from the exit ads JSON. Close and cancel only dismiss; exit
 * dismisses and then finishes the hosting activity.
 */
package net.tr.wxtheme.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.ImageManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.UIManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.ui.MyWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitTips extends Base implements View.OnClickListener {
	Activity mContext;
	NetworkImageView iv_banner;
	Button btn_cancel, btn_exit;
	ImageButton ibtn_close;
	TextView tv_tag;
	View view_title, view_content, view_tag, view_bottom;

	public ExitTips(Activity context) {
		super(context, R.style.DialogFullscreen);
		mContext = context;
		setContentView(R.layout.tips_exit);

		view_title = findViewById(R.id.view_title);
		view_content = findViewById(R.id.view_content);
		view_tag = findViewById(R.id.view_tag);
		view_bottom = findViewById(R.id.view_bottom);
		ibtn_close = (ImageButton) findViewById(R.id.ibtn_close);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		iv_banner = (NetworkImageView) findViewById(R.id.iv_banner);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_exit = (Button) findViewById(R.id.btn_exit);

		UIManager.get().setViewScaleLength(view_title, 570,
				LayoutParams.WRAP_CONTENT);
		UIManager.get().setViewScaleLength(view_content, 570,
				LayoutParams.WRAP_CONTENT);
		UIManager.get().setViewScaleLength(view_tag, 570,
				LayoutParams.WRAP_CONTENT);
		UIManager.get().setViewScaleLength(view_bottom, 570,
				LayoutParams.WRAP_CONTENT);
		// Same sizing as the other sections at 570 wide, with the banner fixed at 310 high.
		UIManager.get().setViewScaleLength(iv_banner, 570, 310);

		ibtn_close.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_exit.setOnClickListener(this);

		// Outside touches are ignored, so the dialog closes only through its buttons.
		setCanceledOnTouchOutside(false);

		init();
	}

	/**
	 * Creating the Builder already builds the dialog; build returns that one instance every time.
	 */
	public static class Builder {
		final ExitTips mTips;
		private final Activity activity;

		public Builder(Activity activity) {
			this.activity = activity;
			mTips = new ExitTips(this.activity);
		}

		public ExitTips build() {
			return mTips;
		}
	}

	/**
	 * When "v" equals 1 the tag, banner image "b" and banner link "u" are filled and shown;
	 * another number hides them, and a missing or non-numeric "v" leaves the layout's visibility
	 * unchanged.
	 */
	public void init() {
		try {
			final JSONObject exitAds = OnlineParamsManager.get().getExitAds();
			boolean valid = exitAds.getInt("v") == 1;
			if (valid) {
				tv_tag.setText(exitAds.getString("n"));
				iv_banner.setImageUrl(exitAds.getString("b"), ImageManager
						.get().getImageLoader());

				iv_banner.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							UmengManager.get().onEvent("TouchExitBanner");
							Intent intent = new Intent(mContext, MyWebView.class);
							// Read at tap time, so a missing "u" only logs the exception.
							String url = exitAds.getString("u");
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
			dismiss();
		} else if (v.getId() == R.id.btn_cancel) {
			dismiss();
		} else if (v.getId() == R.id.btn_exit) {
			// Dismissed before finishing so the dialog window is gone before the activity is torn
			// down.
			dismiss();
			mContext.finish();
		}
	}

	@Override
	public void show() {
		// Not shown when the activity is already finishing.
		if (mContext.isFinishing()) {

		} else
			super.show();
	}
}
