package cn.sharesdk.framework;

import java.util.HashMap;

/** Plain stand-in for ShareSDK: the listener of a share or of a sign-in (showUser). */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
