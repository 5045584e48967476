/*
 * The current dialog is kept in a static field, and every hide clears that field. Repeated hides
 * therefore do nothing, and showing never stacks dialogs.
 */
package net.tr.wxtheme.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** One loading dialog for the whole app: showing a new one replaces the last. */
public class ProgressManager {
	static ProgressDialog mDialog;

	public static void showLoading(Context context, String message) {
		showLoading(context, message, true);
	}

	public static void showLoading(Context context, String message, boolean cancelable) {
		hideLoading();
		// A finishing activity cannot host a new window, so no dialog is shown, and the field
		// stays null after the hide above.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(message);
		mDialog.setCancelable(cancelable);
		mDialog.show();
	}

	public static void hideLoading() {
		if (mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (RuntimeException e) {
				// its window is already gone with its activity (IllegalArgumentException; under
				// Robolectric an IllegalStateException once the looper of that window was reset)
			}
			mDialog = null;
		}
	}
}
