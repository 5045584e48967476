/*
 * Lets the user pick a security question and answer and stores them through LocusManager. With the
 * reset-security intent action it only replaces the stored pair and closes. With any other action
 * it is first-time lock setup: it also stores the password passed in the "password" extra,
 * switches the lock on and starts LockService. It then asks for a lock mode and opens LockHome
 * once that dialog goes away. The Security helper owns the question picker and the answer field;
 * this activity only reads them when the action bar button is tapped.
 */
package net.tr.wxtheme.ui.lock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.service.LockService;
import net.tr.wxtheme.ui.Base;
import net.tr.wxtheme.ui.Base.ENUM_TYPE;

public class SecuritySetOld extends Base implements android.view.View.OnClickListener {

	View view_root;
	Security mSecurity;
	String password;
	boolean isInit;
	/**
	 * Intent action, read once in onResume; onClick uses it to choose between the update-only path
	 * and the first-time setup path.
	 */
	String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_set_old);
		view_root = findViewById(R.id.view_root);
		mSecurity = new Security(this);
		mSecurity.init(view_root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on every return to the screen, so the flag keeps the action bar button
		// from being added twice and the extras from being read again.
		if (!isInit) {
			isInit = true;
			initActionBarTitle(getString(R.string.security_set_title));
			initActionBarDisplayHomeAsUpEnabled(true);
			initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);
			addActionBarButton(R.string.security_set_old_ok, this);
			Intent intent = getIntent();
			action = intent.getAction();
			// Every action other than reset-security counts as first-time setup, so only then are
			// the password extra and the setup tag text used.
			if (!"net.tr.wxtheme.action.wechatresetsecurity".equals(action)) {
				password = intent.getStringExtra("password");
				mSecurity.setTag(R.string.security_set_tips);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_addactionbar: {
				String answer = mSecurity.getAnswer();
				// An empty answer stores nothing and keeps the screen open.
				if (TextUtils.isEmpty(answer)) {
					Toast.makeText(this, R.string.security_set_answer_hint, Toast.LENGTH_SHORT).show();
				} else {
					LocusManager.get().setLocusSecurity(mSecurity.getQuestion(), answer);
					if ("net.tr.wxtheme.action.wechatresetsecurity".equals(action)) {
						Toast.makeText(this, R.string.security_set_old_success, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// The password is stored together with the question and answer, and the
						// lock is switched on before the service starts and the mode is chosen.
						LocusManager.get().setLocusPsw(password);
						LocusManager.get().setLocusWechatSwitchOpen();
						Intent intent = new Intent(SecuritySetOld.this, LockService.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startService(intent);
						showLockModeDialog();
					}
				}
				break;
			}
		}
	}
	
	void showLockModeDialog() {
		final int[] secs = getResources().getIntArray(R.array.lock_mode_sec);
		String[] modes = getResources().getStringArray(R.array.lock_mode_names);
		// The preselected mode is saved, so a dialog cancelled with no choice leaves a mode that locks.
		LocusManager.get().setLocusModeSec(secs[LocusManager.get().getLocusModeIndex(secs)]);
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.locus_mode_title))
				.setSingleChoiceItems(modes
						, LocusManager.get().getLocusModeIndex(secs), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// secs and modes are parallel arrays, so which indexes both of
								// them.
								LocusManager.get().setLocusModeSec(secs[which]);
								dialog.dismiss();
							}
						}).create();
		// Dismiss follows a choice and also a cancel, so either way the user lands on LockHome and
		// this screen closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Intent intent = new Intent(SecuritySetOld.this, LockHome.class);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}

}
