/*
 * Runs the settings screen of the pattern lock. onResume sets up the action bar once and refreshes
 * the three status labels from LocusManager every time, so changes made in screens started from
 * here show on return. The switch and mode rows first launch LocusVerify for a result, and only a
 * RESULT_OK answer toggles the lock or opens the mode dialog. The reset rows start SecurityVerify
 * with an action that names what to reset. Other rows open their screens directly, and most taps
 * are reported to UmengManager.
 */
package net.tr.wxtheme.ui.lock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.SystemModelManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.service.LockService;
import net.tr.wxtheme.ui.Base;
import net.tr.wxtheme.ui.MyWebView;
import net.tr.wxtheme.ui.popupwindow.LocusGuideWindow;

/**
 * The pattern lock's settings. The lock switch and the lock mode change only after LocusVerify;
 * a forgotten pattern and the security question go through SecurityVerify. Right after the first
 * set-up (action wechatlocusinit) MIUI's permission screens open with LocusCoachMiui6 over them.
 */
public class LockHome extends Base implements OnClickListener {

	/**
	 * Both codes must be above zero, because start() treats 0 as a launch without a result.
	 */
	static final int REQUEST_SWITCH = 1;
	static final int REQUEST_MODE = 2;

	/**
	 * Limits the action bar setup to the first onResume; refresh still runs on every resume.
	 */
	boolean isInit;
	TextView tv_switch, tv_mode, tv_wallpaper_switch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lock_home);
		tv_switch = (TextView) findViewById(R.id.tv_switch);
		tv_mode = (TextView) findViewById(R.id.tv_mode);
		tv_wallpaper_switch = (TextView) findViewById(R.id.tv_wallpaper_switch);
		// Every row shares this activity as its listener, and onClick tells them apart by view id.
		for (int id : new int[] { R.id.view_switch, R.id.view_mode, R.id.view_reset_locus, R.id.view_reset_security,
				R.id.view_wallpaper, R.id.view_wallpaper_switch, R.id.view_wechat_times, R.id.view_guide,
				R.id.view_help }) {
			findViewById(id).setOnClickListener(this);
		}
		// Only the init action leads here; the same coach Intent is passed as both arguments.
		if ("net.tr.wxtheme.action.wechatlocusinit".equals(getIntent().getAction())) {
			Intent coach = new Intent(this, LocusCoachMiui6.class);
			SystemModelManager.get().openAutoStartManager(this, coach, coach);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isInit) {
			isInit = true;
			initActionBarTitle(getString(R.string.lock_home_title));
			initActionBarDisplayHomeAsUpEnabled(true);
			initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);
		}
		refresh();
	}

	void refresh() {
		LocusManager lm = LocusManager.get();
		tv_switch.setText(lm.isLocusWechatSwitchOpen() ? R.string.lock_on : R.string.lock_off);
		// lock_mode_sec and lock_mode_names are parallel arrays: the stored seconds pick the name
		// shown at the same index.
		tv_mode.setText(lm.getLocusMode(getResources().getIntArray(R.array.lock_mode_sec),
				getResources().getStringArray(R.array.lock_mode_names)));
		tv_wallpaper_switch.setText(lm.isLocusWallPaperSwitch() ? R.string.lock_on : R.string.lock_off);
	}

	void start(Class<?> screen, String action, int requestCode) {
		Intent intent = new Intent(this, screen);
		intent.setAction(action);
		// A code of 0 or less starts the screen without a result, so onActivityResult never sees
		// it.
		if (requestCode > 0) {
			startActivityForResult(intent, requestCode);
		} else {
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.view_switch) {
			start(LocusVerify.class, "net.tr.wxtheme.action.wechatlocusswitch", REQUEST_SWITCH);
		} else if (id == R.id.view_mode) {
			start(LocusVerify.class, "net.tr.wxtheme.action.wechatlocusmode", REQUEST_MODE);
		} else if (id == R.id.view_reset_locus) {
			start(SecurityVerify.class, "net.tr.wxtheme.action.wechatresetlocus", 0);
		} else if (id == R.id.view_reset_security) {
			start(SecurityVerify.class, "net.tr.wxtheme.action.wechatresetsecurity", 0);
		} else if (id == R.id.view_wallpaper_switch && LocusManager.get().isLocusWallPaperInit()) {
			boolean on = !LocusManager.get().isLocusWallPaperSwitch();
			LocusManager.get().setLocusWallPaperSwitch(on);
			UmengManager.get().onTouchLocusWallPaperSwitch(on);
			refresh();
		} else if (id == R.id.view_wallpaper || id == R.id.view_wallpaper_switch) {
			UmengManager.get().onEvent("TouchLocusWallPaper");
			// The null action is allowed; the screen simply receives an Intent without an action.
			start(LocusWallPaper.class, null, 0);
		} else if (id == R.id.view_wechat_times) {
			UmengManager.get().onEvent("TouchOpenWechatTimes");
			start(WechatTimes.class, null, 0);
		} else if (id == R.id.view_guide) {
			new LocusGuideWindow(this).show(v);
		} else if (id == R.id.view_help) {
			UmengManager.get().onEvent("TouchLocusHelp");
			Intent intent = new Intent(this, MyWebView.class);
			// The address is read from OnlineParamsManager at the moment of the tap.
			intent.putExtra("url", OnlineParamsManager.get().getLocusHelpUrl());
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed verification changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_SWITCH) {
			// The new state is the opposite of the stored one. For example, a lock that was open
			// becomes closed and LockService is stopped; a closed one is opened and the service
			// started.
			boolean on = !LocusManager.get().isLocusWechatSwitchOpen();
			Intent service = new Intent(this, LockService.class);
			if (on) {
				LocusManager.get().setLocusWechatSwitchOpen();
				startService(service);
			} else {
				LocusManager.get().setLocusWechatSwitchClose();
				stopService(service);
			}
			UmengManager.get().onTouchLocusSwitch(on);
			refresh();
		} else if (requestCode == REQUEST_MODE) {
			showModeDialog();
		}
	}

	void showModeDialog() {
		// The same parallel arrays as in refresh; index which selects from both.
		final int[] secs = getResources().getIntArray(R.array.lock_mode_sec);
		final String[] modes = getResources().getStringArray(R.array.lock_mode_names);
		// The current mode's index, found by getLocusModeIndex in secs, is preselected.
		new AlertDialog.Builder(this).setTitle(R.string.set_mode)
				.setSingleChoiceItems(modes, LocusManager.get().getLocusModeIndex(secs),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Choosing index 2 stores secs[2] and reports modes[2]; the dialog
								// closes on the first choice.
								LocusManager.get().setLocusModeSec(secs[which]);
								UmengManager.get().onTouchLocusMode(modes[which]);
								refresh();
								dialog.dismiss();
							}
						}).show();
	}
}
