/*
 * Thin Dialog subclass shared by the tips dialogs; each constructor passes its arguments straight
 * to the matching Dialog constructor and adds no state of its own.
 */
package net.tr.wxtheme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class Base extends Dialog {

    public Base(Context context) {
        super(context);
    }

    public Base(Context context, int theme) {
        super(context, theme);
    }

    protected Base(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
