/*
 * Plain PopupWindow subclass that the popup windows in this package extend.
 */
package net.tr.wxtheme.ui.popupwindow;

import android.widget.PopupWindow;

public class Base extends PopupWindow {
	public Base() {
		super();
	}

}
