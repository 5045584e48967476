/*
 * Lists purchase plans fetched through WXAPIHelper.getPlan, and briefly shows a confirmation
 * banner whenever PointManager reports a change. The request callbacks do not touch views. Instead
 * they post Messages to mHandler, which is created when the activity is built. The handler parses
 * the JSON array into items, refreshes the adapter and clears the loading indicator that onResume
 * turned on once.
 */
package net.tr.wxtheme.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.adapter.PayPlanAdapter;
import net.tr.wxtheme.common.Debug;
import net.tr.wxtheme.manager.PointManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;

public class PayPlan extends Base {
    private static final int RESPONSE_PAYPLAN_SUCCESS = 1;
    private static final int RESPONSE_PAYPLAN_FAIL = -1;
    RelativeLayout view_payok;
    /**
     * Holds the JSONObject rows shared with PayPlanAdapter. The handler clears and refills this
     * same list rather than replacing it, so the adapter sees the change after
     * notifyDataSetChanged.
     */
    List items;
    PayPlanAdapter mAdapter;
    private ListView mListView;
    boolean isInitialize;

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case RESPONSE_PAYPLAN_FAIL:
                    initActionBarLoadingState(false);
                    break;
                case RESPONSE_PAYPLAN_SUCCESS:
                    // A cached reply and a fresh reply both arrive as RESPONSE_PAYPLAN_SUCCESS.
                    // The cached list can be shown first and then replaced. An empty array "[]"
                    // keeps the rows already shown. A parse error is only logged, and the
                    // indicator is still cleared.
                    String result = (String) msg.obj;
                    try {
                        JSONArray plans = new JSONArray(result);
                        if(plans != null && plans.length() > 0){
                            items.clear();
                            for (int i = 0; i < plans.length(); i++) {
                                items.add(plans.getJSONObject(i));
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    initActionBarLoadingState(false);
                    break;
            }
        }
    };

    /**
     * The request is started once from onCreate. Every outcome ends in a handler message, so the
     * loading indicator is always cleared.
     */
    private void getPayPlan() {
        WXAPIHelper.get().getPlan(new OnResponseListener() {

            @Override
            public void onSuccess(String results) {
                Message msg = mHandler.obtainMessage();
                msg.what = RESPONSE_PAYPLAN_SUCCESS;
                msg.obj = results;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(String error) {
                Message msg = mHandler.obtainMessage();
                msg.what = RESPONSE_PAYPLAN_FAIL;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onCache(String results) {
                Message msg = mHandler.obtainMessage();
                msg.what = RESPONSE_PAYPLAN_SUCCESS;
                msg.obj = results;
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payplan);
        mListView = (ListView) findViewById(R.id.listView);
        view_payok = (RelativeLayout) findViewById(R.id.view_payok);

        items = new ArrayList();
        mAdapter = new PayPlanAdapter(PayPlan.this, items);
        mListView.setAdapter(mAdapter);

        getPayPlan();
        // Registers a callback on the shared PointManager, which onDestroy clears again.
        PointManager.get().setPointChangeListener(new PointManager.OnPointChangeListener() {
            @Override
            public void onChange() {
                showPaySuccessTips();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listener so PointManager stops calling showPaySuccessTips on an activity that
        // is gone.
        PointManager.get().setPointChangeListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sets up the action bar and the loading indicator only once; the handler later clears the
        // indicator.
        if (!isInitialize) {
            isInitialize = true;
            initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);
            initActionBarTitle(getString(R.string.title_payplan));
            initActionBarDisplayShowHomeEnabled(true);
            initActionBarDisplayHomeAsUpEnabled(true);
            initActionBarLoadingState(true);
        }
    }

    public void showPaySuccessTips() {
        Debug.d("PayPlan", "on pay success!!!!");
        view_payok.setVisibility(View.VISIBLE);
        // Each call schedules its own hide after 3000 ms. If calls come at 0 ms and 2000 ms, the
        // banner disappears at 3000 ms, not 5000 ms.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                view_payok.setVisibility(View.GONE);
            }
        }, 3000);
    }
}
