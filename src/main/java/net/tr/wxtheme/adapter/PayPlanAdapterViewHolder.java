/*
 * Holds the title and button views of one payment-plan row.
 */
package net.tr.wxtheme.adapter;

import android.widget.Button;
import android.widget.TextView;

class PayPlanAdapterViewHolder {
	public TextView tv_title;
	public Button btn;
}
