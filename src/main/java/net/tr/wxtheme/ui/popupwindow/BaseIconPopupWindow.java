/*
 * Bottom popup holding a row of icon-and-label cells that subclasses supply. The constructor calls
 * init, which inflates getLayout, pairs getIcons with getTitles by index and builds one cell per
 * pair. The subclass is each cell's click listener. Each cell is tagged with its icon resource id,
 * so subclasses tell cells apart in onClick by reading the tag as an Integer.
 */
package net.tr.wxtheme.ui.popupwindow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.tr.wxtheme.R;

public abstract class BaseIconPopupWindow extends Base implements
		View.OnClickListener {

	Activity mContext;
	View mRootView;
	TextView title;

	/**
	 * init runs inside this constructor, before any subclass field initializer or constructor
	 * body. getIcons, getTitles and getLayout must therefore rely on mContext alone.
	 */
	public BaseIconPopupWindow(Activity context) {
		this.mContext = context;
		this.init();
	}

	View buildIcon(int iconRes, String text) {

		LinearLayout ll_root = new LinearLayout(mContext);
		ll_root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams ll_rootPara = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 on every cell splits the container width equally among them.
		ll_rootPara.weight = 1.0f;
		ll_root.setLayoutParams(ll_rootPara);
		ll_root.setGravity(Gravity.CENTER);

		ImageView iv = new ImageView(mContext);
		LinearLayout.LayoutParams ivPara = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(ivPara);
		iv.setImageResource(iconRes);
		ll_root.addView(iv);

		TextView tv = new TextView(mContext);
		LinearLayout.LayoutParams tvPara = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(15);
		tv.setText(text);
		tv.setPadding(0, 7, 0, 0);
		tv.setLayoutParams(tvPara);
		ll_root.addView(tv);
		
		ll_root.setTag(iconRes);

		return ll_root;
	}

	protected abstract int[] getIcons();

	protected int getLayout() {
		return R.layout.base_icon_pop;
	}

	protected abstract String[] getTitles();

	void init() {
		mRootView = LayoutInflater.from(mContext).inflate(this.getLayout(),
				null);
		LinearLayout ll_container = (LinearLayout) mRootView
				.findViewById(R.id.ll_container);
		title = (TextView) mRootView.findViewById(R.id.tv_title);
		int[] icons = this.getIcons();
		String[] titles = this.getTitles();
		// The loop is bounded by icons, so titles needs at least as many entries or indexing
		// throws.
		for (int i = 0; i < icons.length; i++) {
			View v = this.buildIcon(icons[i], titles[i]);
			v.setOnClickListener(this);
			ll_container.addView(v);
		}
		// The background is non-null but draws nothing, because its bitmap is null. Older
		// PopupWindow versions need a background for outside taps to dismiss the window.
		this.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),
				(Bitmap) null));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.ToolBoxAnimBottom);

		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(true);

		this.setContentView(mRootView);

	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void show(View v) {
		this.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

}
