/*
 * One lazily made helper for device facts: the Android id from secure settings, and whether the
 * default locale's language is Chinese. checkAPPExist just delegates to AppManager's package
 * lookup.
 */
package net.tr.wxtheme.manager;

import android.content.Context;
import android.provider.Settings;

import java.util.Locale;

import net.tr.wxtheme.App;

public class PhoneManager {
	static PhoneManager mPhoneManager;

	private PhoneManager() {
	}

	public static PhoneManager get() {
		if (mPhoneManager == null) {
			mPhoneManager = new PhoneManager();
		}
		return mPhoneManager;
	}

	/** The device's Android id, or null when the device has none. */
	public String getDeviceId() {
		return Settings.Secure.getString(App.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public boolean isChineseLanguage() {
		// Only the language code is compared, so zh_CN and zh_TW both count.
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	public static boolean checkAPPExist(Context context, String packageName) {
		return AppManager.get().isAppExists(context, packageName);
	}
}
