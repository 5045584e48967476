package net.tr.wxtheme.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment record, opened from Mine: the user's orders from the server ({name, price in cents,
 * status, time}), newest first.
 */
public class Bill extends Base {
	ListView mListView;
	TextView tv_empty;
	List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	SimpleAdapter mAdapter;
	boolean isInitialize;

	void getPayRecord() {
		WXAPIHelper.get().getPayRecord(new OnResponseListener() {

			@Override
			public void onSuccess(String data) {
				initActionBarLoadingState(false);
				try {
					JSONArray array = new JSONArray(data);
					items.clear();
					for (int i = array.length() - 1; i >= 0; i--) {
						JSONObject o = array.getJSONObject(i);
						Map<String, String> item = new HashMap<String, String>();
						item.put("name", o.getString("name"));
						item.put("info", getString(R.string.bill_item, o.getString("time"),
								Float.toString(Float.parseFloat(o.getString("price")) / 100f),
								getString("paid".equals(o.optString("status")) ? R.string.bill_paid : R.string.bill_unpaid)));
						items.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
				tv_empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onError(String error) {
				initActionBarLoadingState(false);
				Toast.makeText(Bill.this, R.string.fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCache(String data) {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		mListView = (ListView) findViewById(R.id.listView);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		mAdapter = new SimpleAdapter(this, items, android.R.layout.simple_list_item_2, new String[] { "name", "info" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		mListView.setAdapter(mAdapter);
		initActionBarLoadingState(true);
		getPayRecord();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isInitialize) {
			isInitialize = true;
			initActionBarTitle(getString(R.string.mine_pay_record));
			initActionBarDisplayShowHomeEnabled(true);
			initActionBarDisplayHomeAsUpEnabled(true);
		}
	}
}
