/*
 * Dialog offering a link to root instructions plus a list of recommended apps built from online
 * JSON. The constructor inflates the layout, sizes the sections, wires the how-to and close
 * buttons and calls init. init sets the more link and adds one inflated row per entry in the root
 * ads "apps" array. Each row's install button and the more link start activities from URLs read
 * out of that JSON at click time.
 */
package net.tr.wxtheme.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里存在广告
 */
public class RootTips extends Base implements View.OnClickListener {
	Activity mContext;
	Button btn_howroot;
	ImageButton ibtn_close;
	TextView tv_more;
	View view_title, view_content, view_tag, view_bottom;
	ViewGroup view_apps;

	public RootTips(Activity context) {
		super(context, R.style.DialogFullscreen);
		mContext = context;
		setContentView(R.layout.dialog_tips_withroot);

		view_title = findViewById(R.id.view_title);
		view_content = findViewById(R.id.view_content);
		view_tag = findViewById(R.id.view_tag);
		view_bottom = findViewById(R.id.view_bottom);
		view_apps = (ViewGroup) findViewById(R.id.view_apps);
		btn_howroot = (Button) findViewById(R.id.btn_howroot);
		ibtn_close = (ImageButton) findViewById(R.id.ibtn_close);
		tv_more = (TextView) findViewById(R.id.tv_more);

		// Only the four sections are scaled to 570 wide; the app rows added in init keep their own
		// layout sizes.
		UIManager.get().setViewScaleLength(view_title, 570,
				LayoutParams.WRAP_CONTENT);
		UIManager.get().setViewScaleLength(view_content, 570,
				LayoutParams.WRAP_CONTENT);
		UIManager.get().setViewScaleLength(view_tag, 570,
				LayoutParams.WRAP_CONTENT);
		UIManager.get().setViewScaleLength(view_bottom, 570,
				LayoutParams.WRAP_CONTENT);

		btn_howroot.setOnClickListener(this);
		ibtn_close.setOnClickListener(this);

		// Outside touches are ignored; close dismisses, while the how-to button leaves the dialog
		// open.
		setCanceledOnTouchOutside(false);
		
		init();
	}

	public static class Builder {
		final RootTips mRootTips;
		private final Activity activity;

		public Builder(Activity activity) {
			this.activity = activity;
			mRootTips = new RootTips(this.activity);
		}

		public RootTips build() {
			return mRootTips;
		}
	}

	/**
	 * Rebuilds the app list: each entry's "i" icon, "n" name and "d" description fill a row, and
	 * its "u" is opened by that row's install button.
	 */
	void init() {
		try {
			final JSONObject rootAds = OnlineParamsManager.get().getRootAds();

			// Set before the array is read, so the more link works even when "apps" is missing and
			// the exception ends init.
			tv_more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						UmengManager.get().onEvent("TouchRootAppMoreRec");
						Intent intent = new Intent(mContext, MyWebView.class);
						String url = rootAds.getString("u");
						intent.putExtra("url", url);
						mContext.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// Clearing first keeps a repeated init from stacking a second copy of the rows.
			view_apps.removeAllViews();

			JSONArray jsonArray = rootAds.getJSONArray("apps");

			// With two entries two rows are added in array order; a JSONException on the second
			// entry stops the loop, leaving only the first row.
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Inflated with a null parent, so the row root's layout attributes are not applied
				// and addView gives it the parent's default layout params.
				View convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_app, null);

				NetworkImageView nv = (NetworkImageView) convertView
						.findViewById(R.id.icon);
				TextView tv_header = (TextView) convertView
						.findViewById(R.id.tv_header);
				TextView tv_desc = (TextView) convertView
						.findViewById(R.id.tv_desc);
				Button btn_install = (Button) convertView
						.findViewById(R.id.btn_install);

				// The placeholder is shown while the icon is loading.
				nv.setDefaultImageResId(R.drawable.listview_empty_bg);
				nv.setImageUrl(jsonObject.getString("i"), ImageManager.get()
						.getImageLoader());
				// Kept final so the install listener can pass the app name to the analytics event.
				final String name = jsonObject.getString("n");
				tv_header.setText(name);
				tv_desc.setText(jsonObject.getString("d"));
				btn_install.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							UmengManager.get().onTouchRootAppInstall(name);
							Intent viewIntent = new Intent();
							viewIntent.setAction(Intent.ACTION_VIEW);
							// "u" is read on each tap and opened with ACTION_VIEW; the new-task
							// flag lets the target start in its own task.
							viewIntent.setData(Uri.parse(jsonObject.getString("u")));
							viewIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(viewIntent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				view_apps.addView(convertView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtn_close) {
			dismiss();
		} else if (v.getId() == R.id.btn_howroot) {
			UmengManager.get().onEvent("TouchRoot");
			// The URL comes from online params, falling back to the default given here when
			// "root_url" is unset.
			String url = OnlineParamsManager.get().getOpVal("root_url",
					"http://app.example/theme/root");
			
			Intent viewIntent = new Intent();
			viewIntent.setAction(Intent.ACTION_VIEW);
			viewIntent.setData(Uri.parse(url));
			mContext.startActivity(viewIntent);
		}
	}
	
	@Override
	public void show() {
		// Not shown when the activity is already finishing.
		if (mContext.isFinishing()) {
			
		}else
			super.show();
	}
}
