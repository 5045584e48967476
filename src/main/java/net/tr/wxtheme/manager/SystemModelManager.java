/*
 * Detects MIUI-like devices from build strings and tries to open that system's auto-start
 * settings. openAutoStartManager tries two settings activities in order, checks that each resolves
 * before launching it, and returns true as soon as one launches; the caller's matching intent is
 * started right after it.
 */
package net.tr.wxtheme.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

public class SystemModelManager {
	static SystemModelManager mSystemModelManager;

	private SystemModelManager() {

	}

	public static SystemModelManager get() {
		if (mSystemModelManager == null) {
			mSystemModelManager = new SystemModelManager();
		}

		return mSystemModelManager;
	}

	/**
	 * True when at least one activity matches; an empty list means the intent would not resolve.
	 */
	boolean isExistsIntent(Context context, Intent intent) {
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		if (list.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Manufacturer and brand must equal the string ignoring case; the model only has to contain
	 * either string after lower-casing.
	 */
	public boolean isMiui(Context context) {
		if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "xiaomi".equalsIgnoreCase(Build.BRAND) || Build.MODEL.toLowerCase().contains("xiaomi") || Build.MODEL.toLowerCase().contains("miui")) {
			return true;
		}
		return false;
	}

	/**
	 * First tries the permission editor, passing the app's uid and package name, then starts
	 * autoIntent; if that fails or doesn't resolve, tries the auto-start activity, then starts
	 * selfIntent. Exceptions are printed and the next attempt runs; returns false on non-MIUI
	 * devices or when neither resolves.
	 */
	public boolean openAutoStartManager(Context context, Intent autoIntent, Intent selfIntent) {
		if (isMiui(context)) {
			try {
				Intent intentAutoStart = new Intent("miui.intent.action.APP_PERM_EDITOR");
				intentAutoStart.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
				if (isExistsIntent(context, intentAutoStart)) {
					try {
						// A failed uid lookup only leaves out this extra; the launch still goes
						// ahead.
						intentAutoStart.putExtra("extra_package_uid", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.uid);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					intentAutoStart.putExtra("extra_pkgname", context.getPackageName());
					context.startActivity(intentAutoStart);
					context.startActivity(autoIntent);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
				Intent intentAutoStart = new Intent();
				intentAutoStart.setComponent(componentName);
				if (isExistsIntent(context, intentAutoStart)) {
					context.startActivity(intentAutoStart);
					context.startActivity(selfIntent);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
