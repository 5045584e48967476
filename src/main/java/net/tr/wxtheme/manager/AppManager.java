/*
 * One lazily created instance wraps the package manager and the clipboard. It reads the channel
 * from the manifest meta-data, looks up installed versions, copies text and launches WeChat.
 * Package lookups treat NameNotFoundException as a missing package rather than letting it escape.
 */
package net.tr.wxtheme.manager;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import net.tr.wxtheme.App;

public class AppManager {
	static AppManager mAppManager;

	private AppManager() {
	}

	public static AppManager get() {
		if (mAppManager == null) {
			mAppManager = new AppManager();
		}
		return mAppManager;
	}

	/** The release channel, the manifest's meta-data UMENG_CHANNEL. */
	public String getChannel() {
		return App.getApp().getMetaData("UMENG_CHANNEL");
	}

	public String getVersionName() {
		return getAppVersionName(App.getApp(), App.getApp().getPackageName());
	}

	/** The installed version of a package, or "" when it is not installed. */
	public String getAppVersionName(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra package details, since only versionName is read.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public boolean isAppExists(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void copyText(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The null label gives a clip that carries only the text, and it replaces whatever the
		// clipboard held.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** Starts WeChat, if it is installed. */
	public void openWechat(Activity activity) {
		// getLaunchIntentForPackage gives null when the package is missing or has no launcher
		// activity, which is why the start is guarded.
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
		if (intent != null) {
			activity.startActivity(intent);
		}
	}
}
