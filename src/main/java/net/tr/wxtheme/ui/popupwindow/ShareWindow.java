package net.tr.wxtheme.ui.popupwindow;

import android.app.Activity;
import android.view.View;

import net.tr.wxtheme.R;

/**
 * Two cells, for a chat and for Moments, in getIcons order.
 */
public class ShareWindow extends BaseIconPopupWindow {

	public ShareWindow(Activity context) {
		super(context);
	}

	@Override
	protected int[] getIcons() {
		return new int[] { R.drawable.icon_wechat, R.drawable.icon_moments };
	}

	@Override
	protected String[] getTitles() {
		return new String[] { "微信好友", "朋友圈" };
	}

	@Override
	public void onClick(View v) {
		if (((Integer) v.getTag()).intValue() == R.drawable.icon_wechat) {
		} else {
			((Integer) v.getTag()).intValue();
		}

	}

}
