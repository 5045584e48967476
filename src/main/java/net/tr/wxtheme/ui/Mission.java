/*
 * Shows a list of reward tasks grouped into pay, offer and share sections, and runs the Weibo
 * follow-and-post flow for the share task. The section layout comes from the online parameter
 * task_list, falling back to the built-in JSON default. buildDataSet and buildTagData flatten it
 * into the items list that MissionAdapter displays, while pay plans load separately into payItems.
 * Both lists are created once in onCreate and then changed in place, so each update ends with
 * notifyDataSetChanged on the shared adapter. The adapter starts Weibo authorization through
 * OnWeiboAuth, and onActivityResult hands results to the SsoHandler so the auth listener gets the
 * token.
 */
package net.tr.wxtheme.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.adapter.MissionAdapter;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.manager.AppManager;
import net.tr.wxtheme.manager.MoneyWallManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.ProgressManager;
import net.tr.wxtheme.manager.TaskManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.ui.popupwindow.PaymentWindow;
import net.tr.wxtheme.weibo.FriendshipsAPI;
import net.tr.wxtheme.weibo.StatusesAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mission extends Base {
    /**
     * Key of the header object that buildTagData puts before each section's entries. The other
     * three constants are both the section keys in the task JSON and the values stored under this
     * key.
     */
    public static String TYPE_KEY = "tag";
    public static String TYPE_PAY = "pay";
    public static String TYPE_OFFER = "offer";
    public static String TYPE_SHARE = "share";
    boolean isInitialize;
    private ListView mListView;
    MissionAdapter mAdapter;
    String action;
    public PaymentWindow paymentWindow;
    /**
     * Fallback task layout: a JSON array of single-key objects, one per section, each holding
     * entries with text, button_text, visible and id. The pay section is empty here, and
     * buildDataSet ignores its contents anyway.
     */
    String dataMissionDefault = "[{'pay':[]},{'offer':[{'text':'轻松免费赚取金币 万普','button_text':'赚金币','visible':1,'id':1},{'text':'轻松免费赚取金币 多盟','button_text':'赚金币','visible':1,'id':14},{'text':'轻松免费赚取金币 趣米','button_text':'赚金币','visible':1,'id':10},{'text':'轻松免费赚取金币 点乐','button_text':'赚金币','visible':1,'id':9},{'text':'轻松免费赚取金币 有米','button_text':'赚金币','visible':1,'id':5}]},{'share':[{'text':'分享到朋友圈,赠送30金币','button_text':'分享领取','visible':1,'id':3},{'text':'分享到微信好友,赠送10金币','button_text':'分享领取','visible':1,'id':4},{'text':'分享到微博,赠送10金币','button_text':'立即领取','visible':1,'id':15},{'text':'关注微信号,送30金币','button_text':'立即关注','visible':1,'id':8},{'text':'每日签到,红包送不停','button_text':'立即签到','visible':1,'id':6},{'text':'邀请好友用音乐说送30金币','button_text':'立即领取','visible':1,'id':13}]}]";

    /**
     * Holds the raw section objects during init, then is refilled in place with the flattened
     * header-plus-entry list the adapter reads.
     */
    private List items;
    private List payItems;
    private static final String WEIBO_KEY = "YOUR_WEIBO_APP_KEY";
    private static final long WEIBO_OFFICIAL_UID = 5418544841L;
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "follow_app_official_microblog";
    SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;
    Oauth2AccessToken mAccessToken;

    WeiboAuthListener mWeiboAuthListener = new WeiboAuthListener() {
        @Override
        public void onWeiboException(WeiboException e) {
        }

        @Override
        public void onComplete(Bundle bundle) {
            // When the returned token is not valid nothing more happens, so there is no follow, no
            // post and no task credit.
            mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
            if (mAccessToken.isSessionValid()) {
                FriendshipsAPI mFriendshipsAPI = new FriendshipsAPI(Mission.this, WEIBO_KEY, mAccessToken);
                // The follow result is only logged on error; task credit depends solely on the
                // status update below.
                mFriendshipsAPI.create(WEIBO_OFFICIAL_UID, new RequestListener() {
                    @Override
                    public void onComplete(String s) {
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        e.printStackTrace();
                    }
                });
                StatusesAPI mStatusesAPI = new StatusesAPI(Mission.this, WEIBO_KEY, mAccessToken);
                mStatusesAPI.update(OnlineParamsManager.get().getShareWeiboText(), null, null, new RequestListener() {
                    @Override
                    public void onComplete(String s) {
                        // The share_weibo task is reported only after the post succeeds. A failed
                        // post shows the failure toast without reporting the task.
                        TaskManager.get().doTask("share_weibo", new WXAPIHelper.OnResponseListener() {
                            @Override
                            public void onCache(String response) {
                            }

                            @Override
                            public void onSuccess(String response) {
                                ProgressManager.hideLoading();
                                Toast.makeText(Mission.this, R.string.mission_task_done, Toast.LENGTH_SHORT).show();
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String statusCode) {
                                ProgressManager.hideLoading();
                                Toast.makeText(Mission.this, R.string.mission_task_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        e.printStackTrace();
                        // This toast goes through runOnUiThread, unlike the task callbacks above,
                        // which call Toast directly.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Mission.this, R.string.mission_task_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Handed to the adapter in onCreate, but mSsoHandler is assigned later in onCreate, so onAuth
     * must not run before onCreate finishes.
     */
    OnWeiboAuth mOnWeiboAuth = new OnWeiboAuth() {
        @Override
        public void onAuth() {
            UmengManager.get().onEvent("TouchShareWeibo");
            mSsoHandler.authorizeClientSso(mWeiboAuthListener);
        }
    };

    public interface OnWeiboAuth {
        public void onAuth();
    }

    /**
     * Walks the section objects in order and appends each section's header and entries to a new
     * list, so the on-screen order follows the JSON order. A pay object always gets an empty
     * array, so it adds only its header. Offer sections are dropped entirely when the money wall
     * is not enabled. An exception stops the loop and returns whatever was built so far.
     */
    private List buildDataSet(List items) {
        List missions = new ArrayList();
        try {
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = (JSONObject) items.get(i);
                if (item.has(TYPE_PAY)) {
                    buildTagData(missions, TYPE_PAY, new JSONArray());
                } else if (item.has(TYPE_OFFER) && MoneyWallManager.get().isEnable()) {
                    buildTagData(missions, TYPE_OFFER, item.getJSONArray(TYPE_OFFER));
                } else if (item.has(TYPE_SHARE)) {
                    buildTagData(missions, TYPE_SHARE, item.getJSONArray(TYPE_SHARE));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return missions;
    }

    /**
     * Builds the section in a local list, header at index 0, and copies it into list only at the
     * end. An exception while reading an entry, for example one without an id, therefore drops the
     * whole section rather than adding part of it.
     */
    private void buildTagData(List list, String key, JSONArray array) {
        try {
            List missions;
            if (TYPE_OFFER.equals(key)) {
                missions = new ArrayList();
                JSONObject tag = new JSONObject();
                tag.put(TYPE_KEY, key);
                missions.add(tag);
                for (int i = 0; i < array.length(); i++) {
                    // Offer walls are hidden unless enabled for this screen; some channels only show their own wall
                    if (!MoneyWallManager.get().isShowMoneyWall(C.SHOW_MONEYWALL_CHANNELS_MISSION)
                            && (array.getJSONObject(i).getInt("id") == 1
                            || array.getJSONObject(i).getInt("id") == 5
                            || array.getJSONObject(i).getInt("id") == 9
                            || array.getJSONObject(i).getInt("id") == 10
                            || array.getJSONObject(i).getInt("id") == 14)) {
                        continue;
                    }

                    // Channel filters run after the money-wall filter. Example: with the default
                    // offers on this channel and the wall shown, only id 5 passes, giving a header
                    // plus one entry, size 2, so the section is kept. With the wall hidden, all
                    // five default ids are skipped, only the header remains, and nothing is added.
                    if (AppManager.get().getChannel().equals("youmi")
                            && array.getJSONObject(i).getInt("id") != 5) {
                        continue;
                    }

                    if (AppManager.get().getChannel().equals("domob")
                            && array.getJSONObject(i).getInt("id") != 14) {
                        continue;
                    }

                    // An entry without a visible field counts as visible; any value other than 1
                    // hides it.
                    if (array.getJSONObject(i).has("visible")
                            && array.getJSONObject(i).getInt("visible") != 1) {
                        continue;
                    }

                    missions.add(array.getJSONObject(i));
                }

                // A size above 1 means at least one entry survived besides the header.
                if (missions.size() > 1) {
                    list.addAll(missions);
                }
            } else {
                missions = new ArrayList();
                JSONObject tag = new JSONObject();
                tag.put(TYPE_KEY, key);
                missions.add(tag);

                for (int i = 0; i < array.length(); i++) {
                    // On this channel the entry with id 15, the Weibo share in the default data,
                    // is left out.
                    if (AppManager.get().getChannel().equals("googleplay")
                            && array.getJSONObject(i).getInt("id") == 15) {
                        continue;
                    }

                    if (array.getJSONObject(i).has("visible")
                            && array.getJSONObject(i).getInt("visible") != 1) {
                        continue;
                    }

                    missions.add(array.getJSONObject(i));
                }

                // Pay is kept even with only its header, since buildDataSet always passes it an
                // empty array.
                if (missions.size() > 1 || TYPE_PAY.equals(key)) {
                    list.addAll(missions);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // Reads task_list from the online parameters, with the built-in JSON as the default.
        String sMission = OnlineParamsManager.get().getOpVal("task_list", dataMissionDefault);
        items.clear();

        JSONArray json;
        try {
            // The default is parsed first so that json still holds a usable layout if the online
            // string fails to parse. Only a failure of the default itself, or a non-object
            // element, reaches the outer catch, and the latter leaves items partly filled.
            json = new JSONArray(dataMissionDefault);
            try {
                json = new JSONArray(sMission);
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < json.length(); i++) {
                items.add(json.getJSONObject(i));
            }

            // items is cleared and refilled rather than reassigned because the adapter holds this
            // same list object.
            List data = buildDataSet(items);
            items.clear();
            items.addAll(data);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the error path acts. An error body whose errno is 5009 marks follow_mp as done locally
     * and refreshes the list, while an empty body or one that fails to parse is ignored.
     */
    void getCouponcode() {
        WXAPIHelper.get().getCouponcode(new WXAPIHelper.OnResponseListener() {
            @Override
            public void onCache(String response) {
            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("errno") == 5009) {
                        TaskManager.get().setTaskDone("follow_mp");
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cached and fresh responses both go through initPayPlan, so a cached plan can show first and
     * then be replaced.
     */
    void getPayPlan() {
        WXAPIHelper.get().getPlan(new WXAPIHelper.OnResponseListener() {
            @Override
            public void onCache(String response) {
                initPayPlan(response);
            }

            @Override
            public void onSuccess(String response) {
                initPayPlan(response);
            }

            @Override
            public void onError(String response) {

            }
        });
    }

    /**
     * The local items array shadows the field, so only payItems changes. An empty array or an
     * unparseable response leaves the previous plans in place, and the action bar loading state is
     * cleared in every case.
     */
    void initPayPlan(String response) {
        try {
            JSONArray items = new JSONArray(response);
            if (items != null && items.length() > 0) {
                payItems.clear();
                for (int i = 0; i < items.length(); i++) {
                    payItems.add(items.getJSONObject(i));
                }
                mAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initActionBarLoadingState(false);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Authorization results arrive here, and forwarding them to the SsoHandler is what lets
        // mWeiboAuthListener receive the token.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the screen was opened with ACTION_VIEW, going back also starts Home in a new,
        // cleared task.
        if (Intent.ACTION_VIEW.equals(action)) {
            Intent intent = new Intent(Mission.this, Home.class);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission);
        mListView = (ListView) findViewById(R.id.mission);
        // Both lists must exist before the adapter is built, since the adapter gets these
        // references and later code only changes their contents.
        items = new ArrayList();
        payItems = new ArrayList();
        mAdapter = new MissionAdapter(this, items, payItems);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnWeiboAuth(mOnWeiboAuth);
        // init queries MoneyWallManager's enabled state before MoneyWallManager.init is called
        // below.
        init();
        getPayPlan();
        mAuthInfo = new AuthInfo(this, WEIBO_KEY, REDIRECT_URL, SCOPE);
        mSsoHandler = new SsoHandler(Mission.this, mAuthInfo);
        MoneyWallManager.get().init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MoneyWallManager.get().destroy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action bar, the launch action and the PaymentWindow are set up only on the first
        // resume. The follow_mp check below repeats on every resume until that task is marked
        // done.
        if (!isInitialize) {
            isInitialize = true;
            initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);
            initActionBarTitle(getString(R.string.mission));
            initActionBarDisplayShowHomeEnabled(true);
            initActionBarDisplayHomeAsUpEnabled(true);
            action = getIntent().getAction();
            paymentWindow = new PaymentWindow(this);
        }

        if (!TaskManager.get().isTaskDone("follow_mp")) {
            getCouponcode();
        }
    }
}
