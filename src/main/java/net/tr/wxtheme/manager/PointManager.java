/*
 * Holds one optional listener that other code calls after points change, such as after a
 * successful payment; get() lazily creates the shared instance, and setting a listener replaces
 * the previous one.
 */
package net.tr.wxtheme.manager;

public class PointManager {

	static PointManager mPointManager;
	OnPointChangeListener mPointChangeListener;

	private PointManager() {

	}

	public static PointManager get() {
		if (mPointManager == null) {
			mPointManager = new PointManager();
		}
		return mPointManager;
	}

	public OnPointChangeListener getPointChangeListener() {
		return mPointChangeListener;
	}

	public void setPointChangeListener(OnPointChangeListener pointChangeListener) {
		mPointChangeListener = pointChangeListener;
	}

	public interface OnPointChangeListener {
		public void onChange();
	}
}
