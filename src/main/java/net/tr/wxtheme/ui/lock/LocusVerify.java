/*
 * Checks a drawn pattern against the stored one through LocusManager. A match tells LocusManager
 * the unlock succeeded and closes the screen. When started for the switch or mode actions, it also
 * returns RESULT_OK with the original intent. A mismatch or a widget error records a failure and
 * shows the running error count. While resumed it registers as LocusManager's lock listener, so a
 * lockout passes its remaining seconds to the widget.
 */
package net.tr.wxtheme.ui.lock;

import android.os.Bundle;
import android.view.View;

import com.toraysoft.widget.locuspsw.LocusPassword.OnLocusCompleteListener;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.manager.LocusManager.OnLockListen;
import net.tr.wxtheme.ui.Base;

public class LocusVerify extends Base implements OnLocusCompleteListener,
		OnLockListen {

	boolean isInit;
	String action;

	View view_root;
	Locus mLocus;

	void init() {
		mLocus.setTag(R.string.lock_verify_normal);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lock_verify_normal);
		
		view_root = findViewById(R.id.view_root);

		mLocus = new Locus(this);
		mLocus.init(view_root);
		mLocus.setTag(R.string.lock_verify_normal);
		mLocus.setOnLocusCompleteListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLock(int leftSeconds) {
		mLocus.setLocusLock(leftSeconds);
	}

	@Override
	public void onLocusComplete(String raw) {
		if (LocusManager.get().isMatchLocus(raw)) {
			LocusManager.get().onLocusComplete();

			if ("net.tr.wxtheme.action.wechatlocusswitch".equals(action)
					|| "net.tr.wxtheme.action.wechatlocusmode".equals(action)) {
				setResult(RESULT_OK, getIntent());
			}
			finish();
			// Replaces the default closing animation; it follows finish so that it applies to this
			// exit.
			overridePendingTransition(0, R.anim.anim_none);
		} else {
			// The failure is recorded before the count is read for the message.
			LocusManager.get().setLocusError();
			mLocus.error(getString(R.string.lockk_error,
					LocusManager.get().getLockErrorCount()));
		}
	}

	@Override
	public void onLocusError(int code) {
		LocusManager.get().setLocusError();
		mLocus.error(getString(R.string.lockk_error,
				LocusManager.get().getLockErrorCount()));
	}

	@Override
	public void onLocusStart() {
		mLocus.setTag(R.string.lock_disable);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isInit) {
			isInit = true;
			action = getIntent().getAction();
			initActionBarTitle(getString(R.string.lock_verify));
			initActionBarDisplayHomeAsUpEnabled(true);
			initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL,
					ENUM_TYPE.TYPE_NULL);
		}
		// Registered on every resume rather than once inside the isInit block.
		LocusManager.get().setOnLockListen(this);
	}

}
