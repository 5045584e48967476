/*
 * Holds one two-column row: it inflates the shared row layout, wraps the left and right containers
 * in child holders, and tags the row view with itself so MyDIYAdapter.getView can reuse it.
 */
package net.tr.wxtheme.adapter;

import android.view.LayoutInflater;
import android.view.View;

import net.tr.wxtheme.R;

// MyDIYAdapter使用，一行两列
class MyDIYAdapterViewHolder {
	final MyDIYAdapter adapter;
	public View view_parent;
	public View view_left;
	public View view_right;
	public MyDIYAdapterViewHolderChild left;
	public MyDIYAdapterViewHolderChild right;
	int position;

	public MyDIYAdapterViewHolder(MyDIYAdapter adapter) {
		super();
		this.adapter = adapter;
		init();
	}

	public void init() {
		view_parent = LayoutInflater.from(adapter.mContext).inflate(
				R.layout.listitem_twocolumn, null);
		view_left = view_parent.findViewById(R.id.lay_container_left);
		view_right = view_parent.findViewById(R.id.lay_container_right);
		left = new MyDIYAdapterViewHolderChild(this);
		left.init(view_left);
		right = new MyDIYAdapterViewHolderChild(this);
		right.init(view_right);
		// getView checks this tag; without it every recycled row would get a fresh holder and a
		// freshly inflated layout.
		view_parent.setTag(this);
	}

	public void setView(int position) {
		left.setView(position * 2);
		right.setView(position * 2 + 1);
	}
}
