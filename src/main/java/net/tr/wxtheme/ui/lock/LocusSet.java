/*
 * Records a new unlock pattern by asking for it twice. The first completed pattern is held in
 * password and the widget switches to its confirm prompt. The second must match it, or a conflict
 * error is shown. On a match the pattern is either stored directly for the reset action or passed
 * to SecuritySet as the "password" extra. The reset button drops the held pattern to start over.
 */
package net.tr.wxtheme.ui.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.toraysoft.widget.locuspsw.LocusPassword.OnLocusCompleteListener;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.ui.Base;

public class LocusSet extends Base implements OnClickListener,
		OnLocusCompleteListener {

	boolean isInit;
	String password;
	String action;

	boolean isReset;

	Button btn_reset;

	Locus mLocus;
	View view_root;

	/**
	 * Returns to the first-entry state by hiding reset, restoring the set prompt and clearing the
	 * held pattern, so the next completion counts as a first drawing.
	 */
	void init() {
		btn_reset.setVisibility(View.GONE);
		mLocus.setTag(R.string.lock_set);
		password = null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_reset) {
			init();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lock_verify);

		view_root = findViewById(R.id.view_root);
		btn_reset = (Button) findViewById(R.id.btn_reset);
		btn_reset.setOnClickListener(this);

		mLocus = new Locus(this);
		mLocus.init(view_root);

		mLocus.setOnLocusCompleteListener(this);
		mLocus.setTag(R.string.lock_set);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLocusComplete(String raw) {
		if (TextUtils.isEmpty(password)) {
			mLocus.setTag(R.string.lock_reset);
			password = raw;
			btn_reset.setVisibility(View.VISIBLE);
		} else {
			if (password.equals(raw)) {
				// action is only assigned in onResume, on the first resume.
				if ("net.tr.wxtheme.action.wechatresetlocus".equals(action)) {
					LocusManager.get().setLocusPsw(raw);

					Toast.makeText(this, R.string.restart_success,
							Toast.LENGTH_SHORT).show();

				} else {
					Intent intent = new Intent(this, SecuritySet.class);
					intent.putExtra("password", raw);
					startActivity(intent);
				}
				finish();
			} else {
				mLocus.error(R.string.lockk_conflict);
			}
		}

	}

	@Override
	public void onLocusError(int code) {
		// Code 5001 only gets a message during the first entry; while confirming, any widget error
		// is shown as a mismatch.
		if (TextUtils.isEmpty(password)) {
			// error code reported by the locus widget
			if (code == 5001)
				mLocus.error(R.string.lock_set_too_short);

		} else {
			mLocus.error(R.string.lockk_conflict);
		}
	}

	@Override
	public void onLocusStart() {
		mLocus.setTag(R.string.lock_disable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isInit limits the action lookup and action bar setup to the first resume.
		if (!isInit) {
			isInit = true;

			action = getIntent().getAction();
			initActionBarTitle(getString(R.string.set_locus));
			initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL,
					ENUM_TYPE.TYPE_NULL);
			initActionBarDisplayHomeAsUpEnabled(true);
		}
	}
}
