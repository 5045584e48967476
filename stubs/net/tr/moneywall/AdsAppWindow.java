package net.tr.moneywall;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the offer-wall SDK's app window (ads are not rebuilt): a PopupWindow that
 * lists the apps it is given. The SDK itself offers none, so the list is what the
 * OnInitAppListListener puts into an empty one; "more" runs the given click listener.
 */
public class AdsAppWindow extends PopupWindow {
	public interface OnInitAppListListener {
		List onInit(List list);
	}

	final Activity activity;
	final int balance;
	final TextView tv_points;
	final ListView listView;
	final Button btn_more;
	OnInitAppListListener onInitAppListListener;

	public AdsAppWindow(Activity activity, String userId, int balance) {
		super(activity);
		this.activity = activity;
		this.balance = balance;
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		tv_points = new TextView(activity);
		listView = new ListView(activity);
		btn_more = new Button(activity);
		btn_more.setText("更多");
		root.addView(tv_points);
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(btn_more);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
	}

	public void setOnBtnMoreClickListener(View.OnClickListener listener) {
		btn_more.setOnClickListener(listener);
	}

	public void setOnInitAppListListener(OnInitAppListListener listener) {
		onInitAppListListener = listener;
	}

	public void setPoints(Integer points) {
		tv_points.setText("需要 " + points + " 金币，余额 " + balance);
	}

	@SuppressWarnings("unchecked")
	public void show(View parent) {
		List apps = new ArrayList();
		if (onInitAppListListener != null) {
			apps = onInitAppListListener.onInit(apps);
		}
		listView.setAdapter(new ArrayAdapter<Object>(activity, android.R.layout.simple_list_item_1, apps));
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
