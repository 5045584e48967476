/*
 * When platform, params and listener are all non-null it attaches the listener and then shares;
 * otherwise it does nothing.
 */
package net.tr.wxtheme.manager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class ShareManager {

	/**
	 * 分享
	 */
	public static void share(Platform p, Platform.ShareParams sp, final PlatformActionListener listener) {
		if (p != null && sp != null && listener != null) {
			p.setPlatformActionListener(listener);
			p.share(sp);
		}
	}
}
