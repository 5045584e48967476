package com.toraysoft.widget.simplepullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Working replacement for the toraysoft pull-to-refresh container. It wraps the ListView placed
 * in it (in the layout): pulling the list down from its top past a threshold and letting go asks
 * the listener to refresh, until onRefreshComplete. While setHasMore(true) is in force, a "more"
 * footer shows under the list; reaching the end of the list, or tapping the footer, asks the
 * listener to load more, until onLoadMoreComplete.
 */
public class SimplePullView extends LinearLayout implements AbsListView.OnScrollListener {
	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	final TextView header;
	final TextView footer;
	final int threshold;
	final int touchSlop;
	ListView listView;
	OnRefreshListioner listener;
	boolean hasMore;
	boolean refreshing;
	boolean loadingMore;
	float downY;
	boolean pulling;

	public SimplePullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setMinHeight(threshold);
		footer.setText("更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				listView = (ListView) getChildAt(i);
			}
		}
		listView.addFooterView(footer);
		listView.setOnScrollListener(this);
		footer.setVisibility(GONE);
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		this.listener = listener;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		footer.setVisibility(hasMore ? VISIBLE : GONE);
	}

	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		footer.setText("更多");
	}

	void loadMore() {
		if (hasMore && !loadingMore && !refreshing && listener != null) {
			loadingMore = true;
			footer.setText("正在加载…");
			listener.onLoadMore();
		}
	}

	void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	boolean listAtTop() {
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && !loadingMore
				&& event.getY() - downY > touchSlop && listAtTop()) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Also reached when the list takes no touch (an empty list): the pull starts here then.
		if (!pulling && !onInterceptTouchEvent(event)) {
			return true;
		}
		int height = (int) Math.max(0, (event.getY() - downY) / 2);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(height);
			header.setText(height >= threshold ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (height >= threshold && event.getAction() == MotionEvent.ACTION_UP && listener != null) {
				refreshing = true;
				setHeaderHeight(threshold);
				header.setText("正在刷新…");
				listener.onRefresh();
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (visibleItemCount > 0 && totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
