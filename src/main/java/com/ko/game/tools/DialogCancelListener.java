/*
 * Dialog button handler that does nothing, so choosing it starts no download and sends no stat.
 */
package com.ko.game.tools;

import android.content.DialogInterface;

/**
 * 下载弹窗的点击事件
 *
 */
final class DialogCancelListener implements DialogInterface.OnClickListener {
	final QD owner;

	DialogCancelListener(final QD owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface,
			final int which) {

	}
}
