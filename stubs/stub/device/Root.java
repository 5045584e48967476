package stub.device;

/**
 * Plain stand-in for the phone's root access (the su binary and its grant prompt), which is
 * device-side and not rebuilt. It only answers whether root is granted: the system property
 * "wxtheme.root" ("true" grants it; the default is no root), or what a test sets in granted. With
 * root granted, the app writes WeChat's theme folder as the host lets it.
 */
public final class Root {
	public static boolean granted = Boolean.getBoolean("wxtheme.root");

	private Root() {
	}

	public static boolean request() {
		return granted;
	}
}
