/*
 * Hosts a web page in an smtt WebView, routes the page's links through the app's own scheme
 * handling, and gives page scripts a "wxtheme" bridge for sharing through WechatManager. On the
 * first onResume it reads the "url" extra and appends uid, uname and did query parameters. It then
 * either loads an http address or passes a "wxtheme" link to handleUrl and closes. Later
 * navigation goes through shouldOverrideUrlLoading. Share outcomes return to the page as calls to
 * its shareResult function.
 */
package net.tr.wxtheme.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.nostra13.universalimageloader.ImageLoaderManager;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm;
import com.tencent.smtt.sdk.WebSettings.PluginState;
import com.tencent.smtt.sdk.WebSettings.RenderPriority;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.tr.wxtheme.R;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.PhoneManager;
import net.tr.wxtheme.wechat.WechatActionListener;
import net.tr.wxtheme.wechat.WechatManager;

public class MyWebView extends Base {
    /**
     * Matched exactly against Uri.getScheme() in handleUrl and shouldOverrideUrlLoading, but only
     * as a string prefix in onResume.
     */
    String SCHEMA_REQUEST_SCHEMA = "wxtheme";
    WebView mWebView;
    /**
     * Holds the start address after onResume has appended the user and device parameters.
     */
    String url;
    /**
     * Makes the setup in onResume run once, so returning from ThemeInfo or Mission does not reload
     * the page or append the parameters again.
     */
    private boolean isInitialize;

    // Opens the theme page or the mission page for links with the app's own scheme.
    public void handleUrl(String url) {
        Uri myURI = Uri.parse(url);
        String schema = myURI.getScheme();
        String host = myURI.getHost();
        String path = myURI.getPath();
        if (SCHEMA_REQUEST_SCHEMA.equals(schema)) {
            if ("theme".equals(host)) {
                Intent i = new Intent(MyWebView.this, ThemeInfo.class);
                // An empty path starts ThemeInfo with no themeId. replace drops every slash, so
                // "/a/b" becomes "ab".
                if(!TextUtils.isEmpty(path)){
                    i.putExtra("themeId", path.replace("/", ""));
                }
                startActivity(i);
            }
            if ("money".equals(host)) {
                Intent i = new Intent(MyWebView.this, Mission.class);
                startActivity(i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        mWebView = (WebView) findViewById(R.id.view_webview);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(8388608L);

        mWebView.getSettings().setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        mWebView.getSettings().setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        mWebView.getSettings().setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());


        mWebView.getSettings().setPluginState(PluginState.ON_DEMAND);

        mWebView.getSettings().setRenderPriority(RenderPriority.HIGH);

        // Page scripts reach MyJS as window.wxtheme, and only its @JavascriptInterface methods can
        // be called.
        mWebView.addJavascriptInterface(new MyJS(), "wxtheme");

        // The marker is appended to the existing agent so pages can tell they are running inside
        // this app.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + " wxtheme-browser");

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Clears the loading indicator that onPageStarted set, then shows the page's own
                // title in the action bar.
                initActionBarLoadingState(false);
                initActionBarTitle(webView.getTitle());
            }

            @Override
            public void onPageStarted(final WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                initActionBarLoadingState(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {

                // The method always returns true, so the view never navigates by itself. Every
                // link is stopped here and then routed: the app scheme goes to handleUrl, a path
                // ending in ".apk" goes to an external viewer, and anything else is reloaded in
                // this same view.
                webView.stopLoading();
                Uri myURI = Uri.parse(url);
                String schema = myURI.getScheme();
                if (SCHEMA_REQUEST_SCHEMA.equals(schema)) {
                    handleUrl(url);
                } else if (myURI.getLastPathSegment() != null && myURI.getLastPathSegment().endsWith(".apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, myURI);
                    startActivity(intent);
                } else {
                    webView.loadUrl(url);
                }

                return true;
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Replaces the default alert with a dialog that cannot be cancelled, so the page's
                // alert call is released only by result.confirm() on OK. Returning true tells the
                // view the alert has been handled.
                AlertDialog.Builder b = new AlertDialog.Builder(MyWebView.this)
                        .setTitle(R.string.alert_dialog_two_buttons_title)
                        .setMessage(message)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                });
                b.setCancelable(false);
                b.create();
                b.show();
                return true;
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn = true;
        // Back steps through the page history first, and only falls through to the activity's
        // normal handling when there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            rtn = super.onKeyDown(keyCode, event);
        }
        return rtn;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isInitialize) {
            isInitialize = true;
            initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);
            initActionBarDisplayShowHomeEnabled(true);
            initActionBarDisplayHomeAsUpEnabled(true);
            // The "url" extra must be present, because contains() on a null value throws.
            url = getIntent().getStringExtra("url");
            String seperator = "?";
            if (url.contains("?")) {
                seperator = "&";
            }
            url = url + seperator + "uid=" + Env.get().getUserId() + "&uname=" + Uri.encode(Env.get().getUsername()) + "&did=" +
                    PhoneManager.get().getDeviceId();
            // The "http" prefix also matches https. A value with neither prefix loads nothing and
            // leaves the screen blank.
            if (url.startsWith("http")) {
                mWebView.loadUrl(url);
            } else if (url.startsWith(SCHEMA_REQUEST_SCHEMA)) {
                handleUrl(url);
                // Closes right after routing, so the empty web screen is not left under the
                // activity that was opened.
                finish();
            }
        }
    }

    /**
     * One listener serves every share. Each share method sets it on WechatManager again before
     * sending, so the result always comes back to this page.
     */
    class MyJS {
        WechatActionListener mWechatActionListener;

        MyJS() {
            this.mWechatActionListener = new WechatActionListener() {

                @Override
                public void onComplete(String result, Intent data) {
                    // The page must define a global shareResult function. A cancel and an error
                    // both report false.
                    mWebView.loadUrl("javascript:shareResult(true)");
                }

                @Override
                public void onCancel() {
                    mWebView.loadUrl("javascript:shareResult(false)");
                }

                @Override
                public void onError() {
                    mWebView.loadUrl("javascript:shareResult(false)");
                }
            };
        }

        @JavascriptInterface
        public void close() {
            finish();
        }

        @JavascriptInterface
        public void shareImage(String imgUrl, final boolean isFriends) {
            WechatManager.get().setWechatActionListener(mWechatActionListener);
            // A null imgUrl sends nothing, so the page never gets a shareResult call. Only a
            // completed load sends the image; the listener's other callbacks keep their defaults.
            if (imgUrl != null)
                ImageLoaderManager.get().loadImage(imgUrl, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        WechatManager.get().sendImage(loadedImage, isFriends);
                    }
                });
        }

        @JavascriptInterface
        public void shareText(String text, final boolean isFriends) {
            WechatManager.get().setWechatActionListener(mWechatActionListener);
            WechatManager.get().sendText(text, isFriends);
        }

        @JavascriptInterface
        public void shareWeb(final String title, final String desc, final String url, String thumbUrl, final boolean isFriends) {
            WechatManager.get().setWechatActionListener(mWechatActionListener);
            // Without a thumbnail, the web page is sent with the app icon resource instead.
            if (thumbUrl != null)
                ImageLoaderManager.get().loadImage(thumbUrl, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        WechatManager.get().sendWebPage(title, desc, url, loadedImage, isFriends);
                    }
                });
            else
                WechatManager.get().sendWebPage(title, desc, url, R.drawable.icon_1024, isFriends);
        }
    }
}
