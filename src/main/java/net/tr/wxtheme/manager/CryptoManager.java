/*
 * Lazily created singleton whose only operation, df, is a native method that takes a root path and
 * an APK path and returns a string.
 */
package net.tr.wxtheme.manager;

public class CryptoManager {
	private static CryptoManager mCryptoManager;

	private CryptoManager() {

	}

	public static CryptoManager get() {
		if (null == mCryptoManager) {
			mCryptoManager = new CryptoManager();
		}
		return mCryptoManager;
	}

	public native String df(String rootPath, String apkPath);
}
