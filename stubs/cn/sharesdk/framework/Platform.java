package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Plain stand-in for ShareSDK's share target (sharing is not rebuilt): share sends nothing and
 * tells the listener so (onError). Sign-in (showUser) gets no answer by itself: only a test's or
 * a run's own call to signIn answers it.
 */
public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	protected PlatformActionListener listener;
	PlatformDb db = new PlatformDb();

	public static class ShareParams {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener != null) {
			listener.onError(this, ACTION_SHARE, new UnsupportedOperationException("ShareSDK stand-in: nothing is shared"));
		}
	}

	public PlatformDb getDb() {
		return db;
	}

	public void showUser(String account) {
	}

	/** The answer to showUser: the account is signed in as userId / userName. */
	public void signIn(String userId, String userName) {
		db.userId = userId;
		db.userName = userName;
		if (listener != null) {
			// The map handed to onComplete is always empty, unlike ShareSDK's showUser, which
			// passes the user's profile fields.
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
		}
	}
}
