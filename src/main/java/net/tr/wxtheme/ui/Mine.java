/*
 * Account and settings screen: shows login state, app and version info, cache size and a list of
 * recommended apps, and routes taps to other screens. onCreate binds the views, makes the activity
 * the click listener for each of them, and draws the login panels. The first onResume sets up the
 * action bar, requests recommended apps, may show a one-time bind prompt and measures the cache.
 * The SMS, QQ and WeChat login paths start from showLoginDialog, and each calls initLogin on
 * success to redraw the panels from Env. onClick dispatches on view id, and recommended-app rows
 * are recognised by their URL tag.
 */
package net.tr.wxtheme.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.util.HashMap;

import net.tr.wxtheme.App;
import net.tr.wxtheme.R;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.AppManager;
import net.tr.wxtheme.manager.FileManager;
import net.tr.wxtheme.manager.ImageManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.PhoneManager;
import net.tr.wxtheme.manager.ProgressManager;
import net.tr.wxtheme.manager.UIManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.wechat.WechatActionListener;
import net.tr.wxtheme.wechat.WechatManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mine extends Base implements View.OnClickListener {

    View view_bind;
    View view_binded;
    View view_vip;
    View view_pay_record;
    View view_theme_self;
    View view_theme_default;
    View view_cache;
    View view_help;
    View view_debug;
    ViewGroup view_rec_apps;
    TextView tv_account;
    TextView tv_cache;
    TextView tv_app_info;
    TextView tv_wechat_info;
    Button btn_bind;
    Button btn_logout;
    /**
     * Set by the first onResume so its one-time setup does not repeat when the user comes back
     * from another screen.
     */
    boolean isInit;

    /**
     * Builds "channel version <id label><uid>", for example "ch 1.0 ID:42" when the id label text
     * is "ID:". A null user id becomes a single space so the string still ends after the label.
     */
    final String getAppInfo() {
        String uid = Env.get().getUserId();
        if (uid == null) {
            uid = " ";
        }
        StringBuffer b = new StringBuffer();
        b.append(AppManager.get().getChannel()).append(" ")
                .append(AppManager.get().getVersionName()).append(" ")
                .append(getString(R.string.id)).append(uid);
        return b.toString();
    }

    /**
     * Label followed by the version name AppManager reports for the installed package
     * com.tencent.mm.
     */
    private String getWechatInfo() {
        StringBuffer b = new StringBuffer();
        b.append(getString(R.string.version_wechat))
                .append(AppManager.get().getAppVersionName(App.getApp(), "com.tencent.mm"));
        return b.toString();
    }

    /**
     * Sends the verified phone number to the server. On success it moves to the UI thread, hides
     * the spinner and calls initLogin so the bound panel shows the number. On error it hides the
     * spinner and shows a failure toast. Cached responses are ignored.
     */
    void bindMobile(String phone) {
        ProgressManager.showLoading(this, getString(R.string.logining));
        WXAPIHelper.get().bindMobile(phone, new WXAPIHelper.OnResponseListener() {

            @Override
            public void onSuccess(String text) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ProgressManager.hideLoading();
                        initLogin();
                    }
                });
            }

            @Override
            public void onError(String text) {
                ProgressManager.hideLoading();
                Toast.makeText(Mine.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCache(String text) {

            }
        });
    }

    /**
     * Requests the recommended-app list. Only a successful, non-empty response rebuilds the rows,
     * on the UI thread. Errors and cached responses leave the section as it was.
     */
    void getAppRecommendList() {
        WXAPIHelper.get().getAppRecommend(new WXAPIHelper.OnResponseListener() {

            @Override
            public void onSuccess(final String text) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(text)) {
                            setRecApps(text);
                        }
                    }
                });
            }

            @Override
            public void onError(String text) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                    }
                });

            }

            @Override
            public void onCache(String text) {
            }
        });
    }

    /**
     * Treats the account as bound if any of the phone, QQ or WeChat flags is set. The account
     * label picks the first match in that order, so a phone number wins over a QQ name. The app
     * info is rewritten in both branches because the user id in it can change after login or
     * logout.
     */
    void initLogin() {
        if (Env.get().isBindPhoneNum() || Env.get().isQQBinded()
                || Env.get().isWechatBinded()) {
            view_bind.setVisibility(View.GONE);
            view_binded.setVisibility(View.VISIBLE);
            btn_logout.setVisibility(View.VISIBLE);

            if (Env.get().isBindPhoneNum()) {
                tv_account.setText(Env.get().getPhoneNum());
            } else if (Env.get().isQQBinded()) {
                tv_account.setText(Env.get().getQQname());
            } else if (Env.get().isWechatBinded()) {
                tv_account.setText(Env.get().getWechatName());
            }
        } else {
            view_bind.setVisibility(View.VISIBLE);
            view_binded.setVisibility(View.GONE);
            btn_logout.setVisibility(View.GONE);
        }
        tv_app_info.setText(getAppInfo());

    }

    /**
     * Opens the SMS verification page. Only RESULT_COMPLETE continues; its data is read as a map
     * whose "phone" entry is passed on to bindMobile.
     */
    void loginMobile() {
        RegisterPage page = new RegisterPage();
        page.setRegisterCallback(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                    String phone = (String) phoneMap.get("phone");
                    ProgressManager.showLoading(Mine.this, getString(R.string.logining));
                    bindMobile(phone);

                }
            }
        });
        page.show(this);
    }

    @Override
    public void onClick(View view) {
        // One Intent serves every branch; only the branches that launch something set a class, an
        // action or data on it.
        Intent intent = new Intent();
        if (view.getId() == R.id.view_vip) {
            intent.setClass(this, Vip.class);
            startActivity(intent);
        } else if (view.getId() == R.id.view_pay_record) {
            intent.setClass(this, Bill.class);
            startActivity(intent);
        } else if (view.getId() == R.id.view_theme_self) {
            UmengManager.get().onEvent("TouchUserBtn");
            intent.setClass(this, Self.class);
            startActivity(intent);
        } else if (view.getId() == R.id.view_theme_default) {
            intent.setClass(this, ThemeDefault.class);
            startActivity(intent);
        } else if (view.getId() == R.id.ibtn_addactionbar) {
            intent.setClass(this, Setting.class);
            startActivity(intent);
        } else if (view.getId() == R.id.view_cache) {
            // Blanks the size label, then deletes the user folder. The size is only computed in
            // the first onResume, so the label stays blank for as long as this activity lives.
            UmengManager.get().onEvent("TouchClearCache");
            tv_cache.setText("");
            FileManager.get().cleanUserFolder();
        } else if (view.getId() == R.id.view_help) {
            UmengManager.get().onEvent("TouchHelp");
            intent.setClass(this, MyWebView.class);
            intent.putExtra("url", OnlineParamsManager.get().getOpVal("help_url", "http://help.example/theme/help"));
            startActivity(intent);
        } else if (view.getId() == R.id.btn_bind) {
            // Binding needs a non-empty device id; without one the user sees a notice instead of
            // the login chooser.
            if (TextUtils.isEmpty(PhoneManager.get().getDeviceId())) {
                showNoDeviceidDialog();
            } else {
                showLoginDialog();
            }
        } else if (view.getId() == R.id.btn_logout) {
            // Clears the stored login and redraws the panels at once, then signs up again. On
            // success the app info is rewritten because the user id it shows can change.
            Env.get().logout();
            initLogin();
            WXAPIHelper.get().signup(new WXAPIHelper.OnResponseListener() {

                @Override
                public void onSuccess(String text) {
                    tv_app_info.setText(getAppInfo());
                }

                @Override
                public void onCache(String text) {

                }

                @Override
                public void onError(String text) {

                }
            });

        } else if (view.getTag() != null) {
            UmengManager.get().onEvent("TouchApp");
            String url = (String) view.getTag();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else if (view.getId() == R.id.view_debug) {
            String link = OnlineParamsManager.get().getDebugLink();
            // The debug page opens only when an online debug link is set; otherwise the tap does
            // nothing.
            if (!TextUtils.isEmpty(link)) {
                Intent intentWebView = new Intent(this, MyWebView.class);
                intentWebView.putExtra("url", link);
                startActivity(intentWebView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);

        view_bind = findViewById(R.id.view_bind);
        view_binded = findViewById(R.id.view_binded);
        view_vip = findViewById(R.id.view_vip);
        view_pay_record = findViewById(R.id.view_pay_record);
        view_theme_self = findViewById(R.id.view_theme_self);
        view_theme_default = findViewById(R.id.view_theme_default);
        view_cache = findViewById(R.id.view_cache);
        view_help = findViewById(R.id.view_help);
        view_debug = findViewById(R.id.view_debug);

        view_rec_apps = (ViewGroup) findViewById(R.id.view_rec_apps);

        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        tv_app_info = (TextView) findViewById(R.id.tv_app_info);
        tv_wechat_info = (TextView) findViewById(R.id.tv_wechat_info);
        btn_bind = (Button) findViewById(R.id.btn_bind);
        btn_logout = (Button) findViewById(R.id.btn_logout);

        view_vip.setOnClickListener(this);
        view_pay_record.setOnClickListener(this);
        view_theme_self.setOnClickListener(this);
        view_theme_default.setOnClickListener(this);
        view_cache.setOnClickListener(this);
        view_help.setOnClickListener(this);
        view_debug.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        // Set once here, since the installed version does not change while this screen is showing.
        tv_wechat_info.setText(getWechatInfo());
        initLogin();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isInit) {
            isInit = true;
            initActionBarMenuItems(Base.ENUM_TYPE.TYPE_NULL, Base.ENUM_TYPE.TYPE_NULL, Base.ENUM_TYPE.TYPE_NULL);
            initActionBarTitle(getString(R.string.mine));
            initActionBarDisplayShowHomeEnabled(true);
            initActionBarDisplayHomeAsUpEnabled(true);
            addActionBarButton(R.string.setting, this);
            // Runs only once per activity, so returning from another screen does not request the
            // list again.
            getAppRecommendList();
            // The prompt appears at most once, because its flag is stored before the dialog opens.
            // Only phone and QQ binding are checked here, not WeChat.
            if (!Env.get().isBindPhoneNum() && !Env.get().isQQBinded() && !Env.get().isShowBindTips()) {
                Env.get().setShowBindTips();
                showBindTips();
            }
            File imageFile = new File(FileManager.get().getImageFolder());
            File themeFile = new File(FileManager.get().getThemeFolder());
            File tempfile = new File(FileManager.get().getTempFolder());
            // Shows the combined size of the theme, temp and image folders.
            tv_cache.setText(FileManager.get().getFolderSizeStr(themeFile, tempfile, imageFile));
        }
    }

    void qqLogin() {
        // QQ login goes ahead only if the QQ package is installed; otherwise a toast explains why
        // nothing happens.
        if (PhoneManager.checkAPPExist(this, "com.tencent.mobileqq")) {
            ProgressManager.showLoading(this, getString(R.string.logining));
            WXAPIHelper.get().qqLogin(this, new WXAPIHelper.OnResponseListener() {

                @Override
                public void onSuccess(String text) {
                    ProgressManager.hideLoading();
                    initLogin();
                }

                @Override
                public void onError(String text) {
                    ProgressManager.hideLoading();
                    Toast.makeText(Mine.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCache(String text) {

                }
            });

        } else {
            Toast.makeText(this, getString(R.string.qq_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the recommended-app rows from a JSON array. Each object needs "icon", "name",
     * "description" and "url". The container is emptied first, so repeated calls do not stack
     * rows. Each app adds a row and a 1-pixel divider, so three apps give six children. An empty
     * array leaves the container empty and its visibility unchanged. A missing key throws
     * JSONException, which stops the loop before the container is made visible.
     */
    void setRecApps(String text) {
        try {
            view_rec_apps.removeAllViews();
            JSONArray array = new JSONArray(text);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    View view = LayoutInflater.from(this).inflate(R.layout.item_app, null);
                    NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.iv_image);
                    // Sets the icon view to a square of length 90 through UIManager.
                    UIManager.get().setViewSquareScaleLength(networkImageView, 90);
                    networkImageView.setDefaultImageResId(R.drawable.thumb_circle);
                    networkImageView.setImageUrl(object.getString("icon"), ImageManager.get().getImageLoader());
                    TextView tv_app_name = (TextView) view.findViewById(R.id.tv_app_name);
                    tv_app_name.setText(object.getString("name"));
                    TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                    tv_desc.setText(object.getString("description"));
                    // onClick reads this tag and opens the URL in its tag branch.
                    view.setTag(object.getString("url"));
                    view.setOnClickListener(this);
                    View line = new View(this);
                    line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    line.setBackgroundColor(getResources().getColor(R.color.space_line));
                    view_rec_apps.addView(view);
                    view_rec_apps.addView(line);
                }

                // Made visible only after at least one row has been added.
                view_rec_apps.setVisibility(View.VISIBLE);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * One-time prompt whose confirm button opens the same login chooser as the bind button.
     */
    void showBindTips() {
        showDialog(getString(R.string.tn), getString(R.string.bind_tips),
                getString(R.string.access_immediately), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoginDialog();

                    }
                });

    }

    /**
     * The item order in R.array.binds must match the indexes below: 0 is SMS, 1 is QQ and 2 is
     * WeChat. Any other index does nothing.
     */
    void showLoginDialog() {
        String[] array = getResources().getStringArray(R.array.binds);
        Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.bind_mobile).setItems(array,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            loginMobile();
                        } else if (which == 1) {
                            qqLogin();
                        } else if (which == 2) {
                            wechatLogin();
                        }
                    }
                }).create();
        // Tapping outside the dialog closes it without starting a login.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Plain notice with no action on its button, shown in place of the login chooser.
     */
    void showNoDeviceidDialog() {
        showDialog(getString(R.string.warm_tips), getString(R.string.aco_no_device),
                getString(R.string.ok), null);
    }

    /**
     * Cancel and error both hide the spinner and show the same failure toast. Only completion
     * redraws the login panels.
     */
    void wechatLogin() {
        ProgressManager.showLoading(this, getString(R.string.logining));
        WechatManager.get().doWechatLogin(new WechatActionListener() {
            @Override
            public void onError() {
                ProgressManager.hideLoading();
                Toast.makeText(Mine.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(String text, Intent intent) {
                ProgressManager.hideLoading();
                initLogin();
            }

            @Override
            public void onCancel() {
                ProgressManager.hideLoading();
                Toast.makeText(Mine.this, R.string.login_failed, Toast.LENGTH_SHORT).show();

            }
        });
    }
}
