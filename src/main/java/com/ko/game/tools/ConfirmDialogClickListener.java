/*
 * Dialog button handler that forwards the captured ad id, track id, package, URL and name to
 * QD.startDownload on the owner. The button index is ignored, so this listener must be attached
 * only to the button meant to start the download.
 */
package com.ko.game.tools;

import android.content.DialogInterface;

/**
 * 下载弹窗的点击事件 开始下载
 *
 */
final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
	final QD owner;
	private final String adId;
	private final String trackId;
	private final String packageName;
	private final String downloadUrl;
	private final String appName;

	ConfirmDialogClickListener(final QD owner,
			final String adId, final String trackId, final String packageName,
			final String downloadUrl, final String appName) {
		this.owner = owner;
		this.adId = adId;
		this.trackId = trackId;
		this.packageName = packageName;
		this.downloadUrl = downloadUrl;
		this.appName = appName;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface,
			final int which) {
		QD.startDownload(this.owner, this.adId, this.trackId,
				this.packageName, this.downloadUrl, this.appName);
	}
}
