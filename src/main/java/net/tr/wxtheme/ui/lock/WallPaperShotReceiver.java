/*
 * Closes the WallPaperCatalog that created it when the wallpapershot action arrives, but only
 * while LocusManager's wallpaper switch is on.
 */
package net.tr.wxtheme.ui.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.tr.wxtheme.manager.LocusManager;

class WallPaperShotReceiver extends BroadcastReceiver {

	final WallPaperCatalog catalog;

	WallPaperShotReceiver(WallPaperCatalog catalog) {
		this.catalog = catalog;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if ("net.tr.wxtheme.action.wallpapershot".equals(intent.getAction())) {
			if(LocusManager.get().isLocusWallPaperSwitch()){
				catalog.finish();
			}
		}
	}

}
