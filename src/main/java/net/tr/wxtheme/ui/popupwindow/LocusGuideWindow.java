/*
 * Full-screen popup showing a guide layout with a close button and a use button. Both buttons only
 * dismiss the window. show places it at the bottom of the window that holds the given view.
 */
package net.tr.wxtheme.ui.popupwindow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;

import net.tr.wxtheme.R;

public class LocusGuideWindow extends Base implements View.OnClickListener {

	Activity mContext;
	View mRootView;
	ImageButton ibtn_close;
	Button btn_use;

	public LocusGuideWindow(Activity context) {
		this.mContext = context;
		this.init();
	}

	void init() {
		mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.more_locus_slide_gestutr_guide, null);
		ibtn_close = (ImageButton) mRootView.findViewById(R.id.ibtn_close);
		btn_use = (Button) mRootView.findViewById(R.id.btn_use);
		ibtn_close.setOnClickListener(this);
		btn_use.setOnClickListener(this);
		// A non-null but empty background lets outside touches dismiss the window on older
		// PopupWindow versions, while nothing is drawn behind the inflated layout.
		this.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),
				(Bitmap) null));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setAnimationStyle(R.style.ToolBoxAnimBottom);

		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(true);

		this.setContentView(mRootView);

	}

	@Override
	public void onClick(View v) {
		// The two branches do the same thing; they differ only in the id they match.
		if (v.getId() == R.id.ibtn_close) {
			this.dismiss();
		} else if (v.getId() == R.id.btn_use) {
			this.dismiss();
		}
	}

	public void show(View v) {
		this.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

}
