package net.tr.wxtheme.ui.popupwindow;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.toraysoft.utils.image.ImageUtil;

import net.tr.wxtheme.R;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.ui.diy.DIYFragment;
import net.tr.wxtheme.ui.lock.WallPaperCatalog;

public class ChooseImageWindow extends BaseIconPopupWindow {

	/**
	 * Null when the window is built from an Activity; the catalog then starts through the
	 * Activity, and the album, whose cut answers a fragment only, just dismisses the window.
	 */
	Fragment fragment;
	int picWidth;
	int picHeight;

	public ChooseImageWindow(Activity context) {
		super(context);
	}

	public ChooseImageWindow(Fragment fragment) {
		super(fragment.getActivity());
		this.fragment = fragment;
	}

	@Override
	protected int[] getIcons() {
		return new int[] { R.drawable.icon_album, R.drawable.icon_wallpaper };
	}

	public int getPicHeight() {
		return picHeight;
	}

	public int getPicWidth() {
		return picWidth;
	}

	@Override
	protected String[] getTitles() {
		return new String[] { mContext.getString(R.string.album),
				mContext.getString(R.string.wallpaper) };
	}

	@Override
	public void onClick(View v) {
		if (((Integer) v.getTag()).intValue() == R.drawable.icon_album) {
			UmengManager.get().onEvent(UmengManager.STAT_TOUCH_DIY_ALBUM);
			// Album cropping starts only once both sizes are set above zero, and for a fragment;
			// otherwise the tap just dismisses the window.
			if (picWidth > 0 && picHeight > 0 && fragment != null)
				ImageUtil.startImageCut(fragment, picWidth, picHeight,
						DIYFragment.REQUEST_CODE_CUT_IMAGE_LOCAL, Env.get()
								.getTempFolder());
		} else if (((Integer) v.getTag()).intValue() == R.drawable.icon_wallpaper) {
			UmengManager.get().onEvent(UmengManager.STAT_TOUCH_DIY_WALLPAPER);
			Intent intent = new Intent(mContext, WallPaperCatalog.class);
			intent.putExtra("source", 1);
			if (fragment != null)
				fragment.startActivityForResult(intent,
						DIYFragment.REQUEST_CODE_CHOOSE_WALLPAPER);
			else
				mContext.startActivityForResult(intent,
						DIYFragment.REQUEST_CODE_CHOOSE_WALLPAPER);
		}
		// Dismissed after either choice.
		this.dismiss();
	}

	public void setPicHeight(int picHeight) {
		this.picHeight = picHeight;
	}

	public void setPicWidth(int picWidth) {
		this.picWidth = picWidth;
	}
}
