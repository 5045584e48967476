package cn.sharesdk.framework;

/** Plain stand-in for ShareSDK: the account a platform is signed in to. */
public class PlatformDb {
	String userId, userName;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
