/*
 * Lists DIY templates in a pull-to-refresh list with paging, and on each resume asks the server
 * whether the user may create a DIY theme. Rows are JSON objects kept in mList and shown by
 * TemplateAdapter. They come from two sources: a cached first page, read on a background thread
 * and handed to mHandler, and server pages from getData. page tracks the last page requested;
 * onRefresh resets it to 1 and onLoadMore advances it. A refused creation check shows a VIP or
 * quota dialog whose buttons all finish the activity.
 */
package net.tr.wxtheme.ui.diy;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.toraysoft.widget.simplepullview.SimplePullView;
import com.toraysoft.widget.simplepullview.SimplePullView.OnRefreshListioner;

import java.util.ArrayList;
import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.adapter.TemplateAdapter;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.common.Debug;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.ProgressManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;
import net.tr.wxtheme.ui.Base;
import net.tr.wxtheme.ui.Mission;
import net.tr.wxtheme.ui.Self;
import net.tr.wxtheme.ui.Vip;
import net.tr.wxtheme.utils.Cache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateList extends Base implements OnClickListener, OnRefreshListioner {
	private ListView mListView;
	/**
	 * Raw list of JSONObject rows, passed to TemplateAdapter in onCreate; each change here is
	 * followed by notifyDataSetChanged.
	 */
	List mList;
	TemplateAdapter mAdapter;
	SimplePullView mSimplePullView;
	private int page = 1;
	/**
	 * Set on the first onResume, so the action bar is set up only once per instance.
	 */
	boolean isInitialize;

	/**
	 * Values of msg.what for mHandler.
	 */
	private static final int RESPONSE_SUCCESS = 1;
	private static final int RESPONSE_FAIL = -1;

	/**
	 * Built during activity construction, so handleMessage runs on the main thread and may touch
	 * mList and the views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESPONSE_SUCCESS:
				// The cached first page shows only while the server's rows have not come.
				if (msg.obj != null && mList.size() == 0) {
					try {
						JSONArray array = new JSONArray((String) msg.obj);
						for (int i = 0; i < array.length(); i++) {
							mList.add(array.getJSONObject(i));
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case RESPONSE_FAIL:
				initActionBarLoadingState(false);
				mSimplePullView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	private void getCache() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// The cache key is the hash of the first-page address, API_TEMPLATE_LIST plus
				// "?api.page=1"; only page 1 is read from cache. A null result is still posted,
				// and handleMessage skips it.
				String cache = Cache.getJsonCacheValue((C.API_TEMPLATE_LIST+"?api.page="+1).hashCode());
				Message msg = mHandler.obtainMessage();
				msg.what = RESPONSE_SUCCESS;
				msg.obj = cache;
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Fetches one page: page 1 replaces the list and ends a refresh, later pages append and end a
	 * load-more, and an empty array turns load-more off. Null or empty data reaches neither
	 * completion call, so the pull view is left as it is.
	 */
	private void getData(final int pageNo) {
		WXAPIHelper.get().getTemplateList(pageNo, new OnResponseListener() {
			@Override
			public void onSuccess(String data) {
				if (data != null && !"".equals(data)) {
					try {
						JSONArray array = new JSONArray(data);
						initActionBarLoadingState(false);
						if (array != null && array.length() > 0) {
							if(pageNo == 1){
								// A non-empty first page replaces whatever is there, cached rows
								// included; an empty one leaves them.
								mList.clear();
							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								mList.add(object);
							}
							mAdapter.notifyDataSetChanged();
							Debug.d("Template", "Template list refresh!");
							mSimplePullView.setHasMore(true);
						} else {
							mSimplePullView.setHasMore(false);
						}
						if(pageNo == 1){
							mSimplePullView.onRefreshComplete();
						}else{
							mSimplePullView.onLoadMoreComplete();
						}
					} catch (Exception e) {
						// Any parse failure goes through onError(null), which for a later page
						// also takes back the page increment.
						e.printStackTrace();
						onError(null);
					}
				}
			}

			@Override
			public void onError(String error) {
				initActionBarLoadingState(false);
				if(pageNo == 1){
					mSimplePullView.onRefreshComplete();
				}else{
					// The failed page is asked for again by the next load-more.
					page--;
					mSimplePullView.onLoadMoreComplete();
				}
			}

			@Override
			public void onCache(String data) {

			}
		});
	}
	
	/**
	 * 检测是否可以创建DIY
	 */
	void checkCanCreateDIY(){
		ProgressManager.showLoading(this, getString(R.string.toast_tips_loading), false);
		WXAPIHelper.get().isCanAddDIYTheme(new OnResponseListener() {
			
			@Override
			public void onSuccess(String data) {
				//可以创建DIY
				ProgressManager.hideLoading();
			}
			
			@Override
			public void onError(String error) {
				if(error != null){
					try {
						JSONObject json = new JSONObject(error);
						// errno 4006 leads to the VIP dialog, and any other parsed error body
						// leads to the quota dialog. A null error or a body that is not JSON shows
						// neither, and only hides the indicator.
						if(json.has("errno") && json.getInt("errno") == 4006){
							//提示购买vip
							showVIPDialog();
						}else{
							//提示超过配额
							showOverLimitDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				ProgressManager.hideLoading();
			}
			
			@Override
			public void onCache(String data) {
				
			}
		});
	}
	
	/**
	 * Shows the VIP dialog only when the response has vip equal to 0; errors and cached replies
	 * are ignored.
	 */
	void getVipCost(){
		WXAPIHelper.get().getVipCost(new OnResponseListener() {
			
			@Override
			public void onSuccess(String data) {
				try {
					JSONObject json = new JSONObject(data);
					if(json.has("vip") && json.getInt("vip") == 0){
						//不是vip,提示购买vip
						showVIPDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String error) {
				
			}
			
			@Override
			public void onCache(String data) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// menu_user logs an event and opens Mission; menu_add only logs an event.
		if (v.getId() == R.id.menu_user) {
			UmengManager.get().onEvent(UmengManager.STAT_TOUCHGETCOINBTN);
			Intent intent = new Intent();
			intent.setClass(this, Mission.class);
			startActivity(intent);
		}else if (v.getId() == R.id.menu_add) {
			UmengManager.get().onEvent(UmengManager.STAT_TOUCH_OPEN_TOOLBOX);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_list_activity);
		mSimplePullView = (SimplePullView) findViewById(R.id.pulllist);
		mListView = (ListView) findViewById(R.id.listView);
		mSimplePullView.setRefreshListioner(this);

		mList = new ArrayList();
		mAdapter = new TemplateAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {
		// page holds the number of the last page asked for; a failed one is taken back.
		page++;
		getData(page);
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes getData clear the list when the new first page arrives.
		page = 1;
		getData(page);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isInitialize) {
			isInitialize = true;
			initActionBarTitle(getString(R.string.home_title_diy));
			initActionBarDisplayHomeAsUpEnabled(false);
			initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_USER, ENUM_TYPE.TYPE_NULL);
		}

		// An empty list means nothing has loaded yet, so the cache (only when a username is set)
		// and the current page are requested; the creation check below runs on every resume.
		if (mList.size() == 0) {
			if(!TextUtils.isEmpty(Env.get().getUsername())){
				getCache();
			}
			getData(page);
			// Turned off again by getData's success or error path.
			initActionBarLoadingState(true);
		}
		
		checkCanCreateDIY();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * The only button opens Self and finishes this screen.
	 */
	void showOverLimitDialog(){
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(TemplateList.this, Self.class);
				startActivity(intent);
				finish();
			}
		};
		showDialog(getString(R.string.dialog_tips), getString(R.string.dialog_msg_diy_zero), getString(R.string.confirm), cancel);
	}
	
	/**
	 * Every way out finishes this screen: cancel, dismissal, or the go-VIP button, which also logs
	 * an event and opens Vip.
	 */
	void showVIPDialog(){
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UmengManager.get().onEvent("TouchDIYUpgradeVIP");
				Intent intent = new Intent();
				intent.setClass(TemplateList.this, Vip.class);
				startActivity(intent);
				finish();
			}
		};
		OnDismissListener dismiss = new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		};
		showDialog(getString(R.string.dialog_tips), getString(R.string.dialog_msg_diy_vip), getString(R.string.cancel), cancel, getString(R.string.go_vip), confirm,false,dismiss);
	}
}
