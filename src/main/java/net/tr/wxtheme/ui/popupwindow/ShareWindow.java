/*
 * Bottom popup with two share cells whose titles are literal strings, not resources. Taps are
 * passed to the hosting screen.
 */
package net.tr.wxtheme.ui.popupwindow;

import android.app.Activity;
import android.view.View;

import net.tr.wxtheme.R;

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

	/** Hands the cell on to the screen's share hooks (ui.Base), then closes. */
	@Override
	public void onClick(View v) {
		// The cast requires the window's Activity to be a net.tr.wxtheme.ui.Base. Any cell other
		// than icon_wechat calls shareWechatTimeLine.
		net.tr.wxtheme.ui.Base screen = (net.tr.wxtheme.ui.Base) mContext;
		if (((Integer) v.getTag()).intValue() == R.drawable.icon_wechat) {
			screen.shareWechatFriend();
		} else {
			screen.shareWechatTimeLine();
		}
		dismiss();
	}

}
