package net.tr.wxtheme.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.ImageLoaderManager;

import net.tr.wxtheme.R;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.ui.lock.LockHome;

import org.json.JSONObject;

public class Splash extends Base{
    ImageView splash;
    /**
     * Delay in seconds before leaving the splash. It defaults to 1 and is replaced by the config's
     * "delay" value.
     */
    int delayTime =1;
    Handler handler = new Handler();
    Runnable nextStep;
    TextView countDown;
    boolean isClick = false;
    Handler countDownHandler = new Handler();
    /**
     * Reads the counter label, decrements it and re-posts itself while the value was above zero.
     * With a delay of 3 the label shows 3, 2, 1, 0 and then stops. nextStep also removes the job
     * when it runs.
     */
    Runnable countDownJob = new Runnable() {
        @Override
        public void run() {
            CharSequence text = countDown.getText();
            if (text != null) {
                int current = Integer.parseInt(text.toString());
                if (current > 0) {
                    countDown.setText((--current) + "");
                    startCountDown();
                }
            }
        }
    };

    boolean handleUrlRequest() {
        String action = this.getIntent().getAction();
        Intent intent = new Intent();
        if (Intent.ACTION_VIEW.equals(action)) {
            try {
                Uri uri = this.getIntent().getData();
                String scheme = uri.getScheme();
                String host = uri.getHost();
                intent.setAction(action);
                if ("wxtheme".equals(scheme)) {
                    if ("theme".equals(host)) {
                        intent.setClass(this, ThemeInfo.class);
                        intent.putExtra("themeId", uri.getPath().replace("/", ""));
                        startActivity(intent);
                        return true;
                    } else if ("home".equals(host)) {
                        intent.setClass(this, Home.class);
                        startActivity(intent);
                        return true;
                    } else if ("vip".equals(host)) {
                        intent.setClass(this, Vip.class);
                        startActivity(intent);
                        return true;
                    } else if ("money".equals(host)) {
                        intent.setClass(this, Mission.class);
                        startActivity(intent);
                        return true;
                    }else if ("locus".equals(host)) {
                        intent.setClass(this, LockHome.class);
                        startActivity(intent);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hideActionBar();
        this.setContentView(R.layout.activity_splash);
        splash = (ImageView) this.findViewById(R.id.iv_ad);
        countDown = (TextView) this.findViewById(R.id.tv_countdown);
        OnlineParamsManager.get().updateOnlineConfig();
        UmengManager.get().update(this);
        // a new device user is signed up at the first start
        if (!Env.get().isSignup()) {
            // A null listener means the signup result is not observed here.
            WXAPIHelper.get().signup(null);
        }

    }

    @Override
    protected void onResume() {
        // Reads the splash config on every resume. The image, url and delay keys are each
        // optional, and the first failure skips the keys after it. Without a config, delayTime
        // keeps its previous value.
        JSONObject jo = OnlineParamsManager.get().getSplash();
        if (jo != null) {
            try {
                if(jo.has("image")) {
                    String imgUrl = jo.getString("image");
                    ImageLoaderManager.get().displayImage(imgUrl, splash);
                }
                if(jo.has("url")) {
                    String url = jo.getString("url");
                    splash.setTag(url);
                    splash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() != null) {
                                // isClick records the tap so that nextStep, if it still runs, does
                                // not open Home a second time.
                                isClick=true;
                                String url = (String) v.getTag();
                                UmengManager.get().onTouchSplashAD(url);
                                Intent intent = new Intent(Splash.this, Home.class);
                                intent.putExtra("url", url);
                                startActivity(intent);

                                // The pending nextStep is cancelled so the timer can't also
                                // navigate.
                                handler.removeCallbacks(nextStep);
                                finish();
                            }
                        }
                    });
                }
                if(jo.has("delay")) {
                    delayTime = jo.getInt("delay");
                }
            } catch (Exception e) {
                Log.e("Splash", e.getMessage(), e);
            }
        }
        // Rebuilt on each resume. A deep link takes priority over Home. The countdown is cancelled
        // before finish so no tick runs after the screen closes.
        nextStep = new Runnable() {
            @Override
            public void run() {

                if (!handleUrlRequest()) {
                    if (!isClick) {
                        startActivity(new Intent(Splash.this, Home.class));
                    }
                }
                countDownHandler.removeCallbacks(countDownJob);
                finish();

            }
        };

        // delayTime is in seconds. A delay of 3 posts nextStep after 3000 ms.
        handler.postDelayed(nextStep, delayTime * 1000);
        countDown.setText(delayTime+"");
        startCountDown();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(nextStep);
        countDownHandler.removeCallbacks(countDownJob);
    }

    /**
     * Schedules one countdown tick one second from now. Repeats come from countDownJob re-posting
     * itself.
     */
    void startCountDown() {
        countDownHandler.postDelayed(countDownJob, 1000);
    }
}
