/*
 * Click handler for an ad view. Each click sends a click report on a background thread, then acts
 * on the ad's action type: 2 opens the download confirmation on the owning QD, and 1 opens
 * MiApiActivity with the target URL.
 */
package com.ko.game.tools;

import android.content.Intent;
import android.view.View;

/**
 * 广告点击事件
 *
 */
final class AdClickListener implements View.OnClickListener {
	final QD owner;
	private final String adId;
	private final String trackId;
	private final int actionType;
	private final String targetUrl;
	private final String appName;
	private final String packageName;

	AdClickListener(final QD owner, final String adId,
			final String trackId, final int actionType,
			final String targetUrl, final String appName,
			final String packageName) {
		this.owner = owner;
		this.adId = adId;
		this.trackId = trackId;
		this.actionType = actionType;
		this.targetUrl = targetUrl;
		this.appName = appName;
		this.packageName = packageName;
	}

	@Override
	public final void onClick(final View view) {
		// The report goes out before the action is chosen, so it is sent even for action types
		// other than 1 and 2.
		new Thread(new AdClickReporter(this, this.adId, this.trackId))
				.start();
		if (this.actionType == 2) {
			// 是下载类型的广告
			this.owner.showConfirmDialog(this.targetUrl, this.appName,
					this.adId, this.trackId,this.packageName);
		} else if (this.actionType == 1) {
			// 是跳转一个页面的广告
			if (this.targetUrl != null) {
				// A null URL skips navigation silently; NEW_TASK is needed because startActivity
				// is called on the owner's context rather than from an Activity.
				Intent intent = new Intent(this.owner.context, MiApiActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("includeUrl", this.targetUrl);
				this.owner.context.startActivity(intent);
			}
		}
	}
}
