package com.renriria.wallboard;

import android.widget.Toast;

import com.ko.game.tools.MiApiConnect;

/**
 * Shows a long toast with the shared context; it has to be posted to the main thread.
 */
final class TipRunnable implements Runnable {
	private final String tipText;

	TipRunnable(String tipText) {
		this.tipText = tipText;
	}

	@Override
	public final void run() {
		Toast.makeText(MiApiConnect.ctx, this.tipText, Toast.LENGTH_LONG).show();
	}
}
