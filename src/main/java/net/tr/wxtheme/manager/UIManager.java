/*
 * Reads display sizes from the app's resources and scales design lengths in proportion to the
 * screen width. It then applies them to a view's layout params or padding. Every scaled setter
 * goes through getScaleLength and then setViewLength, so one rule decides each scaled size.
 */
package net.tr.wxtheme.manager;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import net.tr.wxtheme.App;

/**
 * Screen sizes, and lengths scaled from the 720 px wide design to the screen's width.
 */
public class UIManager {
	static final int DESIGN_WIDTH = 720;
	static UIManager mUIManager;

	private UIManager() {
	}

	public static UIManager get() {
		if (mUIManager == null) {
			mUIManager = new UIManager();
		}
		return mUIManager;
	}

	DisplayMetrics getMetrics() {
		return App.getApp().getResources().getDisplayMetrics();
	}

	public int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	/** The width of the default display, in pixels. */
	public int getScreenWidthDefault() {
		// Unlike getScreenWidth, this asks the default display itself rather than the resources'
		// metrics.
		WindowManager wm = (WindowManager) App.getApp().getSystemService(android.content.Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getStatusBarHeight() {
		int id = App.getApp().getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimen, which gives a height of 0.
		return id > 0 ? App.getApp().getResources().getDimensionPixelSize(id) : 0;
	}

	/** A design length in pixels of this screen; negative values (MATCH_PARENT, WRAP_CONTENT) stay. */
	public int getScaleLength(int length) {
		// Multiplying before dividing keeps integer precision. A length of 100 on a 1080 px screen
		// is 100 * 1080 / 720 = 150, and on a 480 px screen it is 66, with 66.67 truncated.
		return length < 0 ? length : length * getScreenWidth() / DESIGN_WIDTH;
	}

	public void setViewLength(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			// A view not yet in a layout has no params, so fresh ones are made. setLayoutParams is
			// called on both paths so that the view lays out again.
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		} else {
			lp.width = width;
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}

	public void setViewScaleLength(View view, int width, int height) {
		setViewLength(view, getScaleLength(width), getScaleLength(height));
	}

	public void setViewSquareScaleLength(View view, int length) {
		setViewScaleLength(view, length, length);
	}

	public void setViewScalePadding(View view, int padding) {
		int p = getScaleLength(padding);
		view.setPadding(p, p, p, p);
	}
}
