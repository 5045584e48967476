package net.tr.wxtheme.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.toraysoft.widget.tabviewpager.TabViewPager;

import net.tr.wxtheme.R;
import net.tr.wxtheme.adapter.HomeTabAdapter;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.TaskManager;
import net.tr.wxtheme.ui.dialog.CheckinTips;
import net.tr.wxtheme.ui.dialog.ExitTips;
import net.tr.wxtheme.ui.popupwindow.ToolBoxWindow;

/**
 * The main screen: the recommended and the newest themes as two tabs, the user menu to Mine and
 * the toolbox. Back asks before leaving, and the check-in prompt shows while today's check-in is
 * neither done nor given up. Splash starts it (with the ad's "url" after a tap on the ad, with
 * action VIEW for wxtheme://home), and so do WeChat (WechatManager.CALL_ACTION) and the push
 * notification; an extra "url" opens in MyWebView.
 */
public class Home extends Base implements View.OnClickListener {
	TabViewPager mTabViewPager;
	HomeTabAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initActionBarTitle(getString(R.string.app_name));
		initActionBarMenuItems(ENUM_TYPE.TYPE_USER, ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);

		mTabViewPager = (TabViewPager) findViewById(R.id.home_tabviewpager);
		adapter = new HomeTabAdapter(this);
		adapter.setTabs(new String[] { getString(R.string.home_tab_recommend), getString(R.string.home_tab_new) });
		mTabViewPager.setAdapter(adapter);

		findViewById(R.id.btn_toolbox).setOnClickListener(this);
		findViewById(R.id.iv_toolbox_new).setVisibility(
				OnlineParamsManager.get().hasToolboxNew() ? View.VISIBLE : View.GONE);

		if (!TaskManager.get().isCheckin() && !TaskManager.get().isCheckinGiveup()) {
			new CheckinTips.Builder(this).build().show();
		}
		openUrl(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openUrl(intent);
	}

	void openUrl(Intent intent) {
		String url = intent.getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			Intent web = new Intent(this, MyWebView.class);
			web.putExtra("url", url);
			startActivity(web);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_user) {
			startActivity(new Intent(this, Mine.class));
		} else if (v.getId() == R.id.btn_toolbox) {
			new ToolBoxWindow(this).show(v);
		}
	}

	@Override
	public void onBackPressed() {
		new ExitTips.Builder(this).build().show();
	}
}
