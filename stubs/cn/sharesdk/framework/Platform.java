package cn.sharesdk.framework;

/**
 * Plain stand-in for ShareSDK's share target (sharing is not rebuilt): share sends nothing and
 * no answer comes to the listener.
 */
public class Platform {
	protected PlatformActionListener listener;

	public static class ShareParams {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
	}
}
