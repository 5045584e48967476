/*
 * Application entry point. It stores itself for getApp, brings up the preferences, the current
 * user's database and the image loader in that order, and reads keys from manifest meta-data.
 */
package net.tr.wxtheme;

import android.app.Application;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.ImageLoaderManager;

import net.tr.wxtheme.db.DatabaseHelper;
import net.tr.wxtheme.manager.FileManager;
import net.tr.wxtheme.manager.SharedPreManager;
import net.tr.wxtheme.manager.UserManager;

/**
 * The application. The WeChat and Alipay keys and the release channel are the manifest's
 * meta-data.
 */
public class App extends Application {
	static App mApp;

	public static App getApp() {
		return mApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so anything reached during the inits below can already call getApp.
		mApp = this;
		SharedPreManager.get().init(this);
		// The database that is opened belongs to whichever user UserManager returns at launch.
		DatabaseHelper.get().init(this, UserManager.get().getUser());
		// Images are cached on disk in the app's image folder, which ImageLoaderManager requires
		// before any load.
		ImageLoaderManager.get().init(this, FileManager.get().getImageFolder());
	}

	/** A meta-data value of the manifest's application, or null. */
	public String getMetaData(String key) {
		try {
			// Bundle.getString gives null for a key that is absent.
			return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public String getWechatAppID() {
		return getMetaData("WECHAT_APPID");
	}

	public String getWechatAppSecret() {
		return getMetaData("WECHAT_APPSECRET");
	}

	public String getAlipayParner() {
		return getMetaData("ALIPAY_PARTNER");
	}

	public String getAlipaySeller() {
		return getMetaData("ALIPAY_SELLER");
	}
}
