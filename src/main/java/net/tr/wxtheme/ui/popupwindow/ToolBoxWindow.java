/*
 * Full-screen toolbox popup with three fixed entries (locus, DIY templates, font manager) and up
 * to six extra entries described by a JSON array from OnlineParamsManager. init wires the fixed
 * part, then initExtra fills the extra slots. Each extra cell carries its JSON object as its tag,
 * and onClick falls through to that tag to open the entry's url in MyWebView. Fixed entries start
 * an activity and then dismiss the window.
 */
package net.tr.wxtheme.ui.popupwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.ImageLoaderManager;
import com.toraysoft.zitimanager_lib.FontManagerListActivity;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.ui.MyWebView;
import net.tr.wxtheme.ui.diy.TemplateList;
import net.tr.wxtheme.ui.lock.LockHome;
import net.tr.wxtheme.ui.lock.LocusGuide;
import net.tr.wxtheme.ui.lock.LocusSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolBoxWindow extends Base implements View.OnClickListener {

	Activity mContext;
	View mRootView;
	ImageButton ibtn_close;
	ImageView iv_locus;
	ImageView iv_diy;
	ImageView iv_ziti;
	/**
	 * The parsed online array. It stays null when the online param is null or blank.
	 */
	JSONArray extraData;
	/**
	 * These three arrays run in parallel: index i names the container, icon and label of extra
	 * slot i. They must keep the same length and order.
	 */
	int[] extraViews = new int[] { R.id.rl_more_toolbox_module_1,
			R.id.rl_more_toolbox_module_2, R.id.rl_more_toolbox_module_3,
			R.id.rl_more_toolbox_module_4, R.id.rl_more_toolbox_module_5,
			R.id.rl_more_toolbox_module_6 };
	int[] extraIcons = new int[] { R.id.iv_more_toolbox_module_icon_1,
			R.id.iv_more_toolbox_module_icon_2,
			R.id.iv_more_toolbox_module_icon_3,
			R.id.iv_more_toolbox_module_icon_4,
			R.id.iv_more_toolbox_module_icon_5,
			R.id.iv_more_toolbox_module_icon_6 };
	int[] extraTexts = new int[] { R.id.tv_more_toolbox_module_text_1,
			R.id.tv_more_toolbox_module_text_2,
			R.id.tv_more_toolbox_module_text_3,
			R.id.tv_more_toolbox_module_text_4,
			R.id.tv_more_toolbox_module_text_5,
			R.id.tv_more_toolbox_module_text_6 };

	public ToolBoxWindow(Activity context) {
		this.mContext = context;
		this.init();
	}

	void init() {
		mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.more_toolbox, null);
		ibtn_close = (ImageButton) mRootView.findViewById(R.id.ibtn_close);
		iv_locus = (ImageView) mRootView.findViewById(R.id.iv_more_locus);
		iv_diy = (ImageView) mRootView.findViewById(R.id.iv_more_diy);
		iv_ziti = (ImageView) mRootView.findViewById(R.id.iv_more_ziti);
		ibtn_close.setOnClickListener(this);
		iv_locus.setOnClickListener(this);
		iv_diy.setOnClickListener(this);
		iv_ziti.setOnClickListener(this);
		this.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),
				(Bitmap) null));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setAnimationStyle(R.style.ToolBoxAnimBottom);

		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(true);

		this.setContentView(mRootView);
		initExtra();
	}

	void initExtra() {
		// A null or blank param leaves the extra section as the layout declares it. A
		// JSONException is printed and stops filling at the failing entry, so slots already filled
		// stay visible.
		String json = OnlineParamsManager.get().getToolboxExtra();
		if (json != null && !"".equals(json.trim()))
			try {
				extraData = new JSONArray(json);
				if (extraData.length() > 0)
					mRootView.findViewById(R.id.ll_more_toolbox_module)
							.setVisibility(View.VISIBLE);
				// The second row appears only from a fourth entry on. Two entries show only the
				// first row. Five entries show both rows, with the first five slots visible.
				if (extraData.length() > 3)
					mRootView.findViewById(R.id.ll_more_toolbox_module2)
							.setVisibility(View.VISIBLE);
				// only as many entries as there are slots in the layout
				for (int i = 0; i < extraData.length() && i < extraViews.length; i++) {
					View rl = mRootView.findViewById(extraViews[i]);
					rl.setVisibility(View.VISIBLE);
					JSONObject jsonData = extraData.getJSONObject(i);
					ImageView icon = (ImageView) mRootView
							.findViewById(extraIcons[i]);
					TextView text = (TextView) mRootView
							.findViewById(extraTexts[i]);
					// "text" and "icon" must be present for every entry. "url" is read only when
					// the cell is tapped.
					text.setText(jsonData.getString("text"));
					ImageLoaderManager.get().displayImage(
							jsonData.getString("icon"), icon);
					rl.setTag(jsonData);
					rl.setOnClickListener(this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtn_close) {
			this.dismiss();
		} else if (v.getId() == R.id.iv_more_locus) {
			UmengManager.get().onEvent("TouchOpenLocus");
			// If locus is not yet initialised, the user goes to LocusGuide when isLocusGuideShow
			// is true, and to LocusSet otherwise.
			if (LocusManager.get().isLocusInit()) {
				Intent intent = new Intent();
				intent.setClass(mContext, LockHome.class);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, LocusManager.get().isLocusGuideShow() ? LocusGuide.class : LocusSet.class);
				mContext.startActivity(intent);
			}
			this.dismiss();
		} else if (v.getId() == R.id.iv_more_ziti) {
			UmengManager.get().onEvent("TouchOpenFontManager");
			Intent fontIntent = new Intent(mContext, FontManagerListActivity.class);
			fontIntent.putExtra("url", OnlineParamsManager.get().getFontManagerUrl());
			mContext.startActivity(fontIntent);
			this.dismiss();
		} else if (v.getId() == R.id.iv_more_diy) {
			UmengManager.get().onEvent("TouchOpenToolboxDIY");
			Intent intent = new Intent();
			intent.setClass(mContext, TemplateList.class);
			mContext.startActivity(intent);
			this.dismiss();
		} else {
			// Any other clicked view is an extra slot, tagged by initExtra. Unlike the fixed
			// entries, this path does not dismiss the window. A missing "url" key throws after the
			// analytics call has already run, and the exception is printed.
			if (v.getTag() != null)
				try {
					JSONObject json = (JSONObject) v.getTag();
					UmengManager.get().onTouchToolboxItem(
							json.getString("text"));
					Intent intent = new Intent(mContext, MyWebView.class);
					intent.putExtra("url", json.getString("url"));
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	public void show(View v) {
		this.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

}
