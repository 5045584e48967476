/*
 * Puts the lock over WeChat. It owns a Locus with both buttons shown and acts as both its draw
 * listener and LocusManager's lock listener. Each finished pattern is checked with isMatchLocus. A
 * match records success, counts the open and finishes; anything else goes through onLocusError,
 * which records a failure and shows the running count. The lock listener is registered again on
 * every resume, so LocusManager's countdown reaches the current instance.
 */
package net.tr.wxtheme.ui.lock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.toraysoft.widget.locuspsw.LocusPassword.OnLocusCompleteListener;

import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.manager.LocusManager.OnLockListen;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.model.MPush;

/**
 * The lock over WeChat that LocusManager.showLocus opens. The right pattern lets the user through
 * and counts the open; a wrong one counts towards the lock-out. Back leaves to the home screen, as
 * the right button does. The first simulated push not yet shown is shown above the pattern.
 */
public class LocusWechat extends Activity implements OnLocusCompleteListener, OnLockListen {

	Locus mLocus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_locus_wechat);

		mLocus = new Locus(this);
		mLocus.init(findViewById(R.id.view_root));
		mLocus.setTag(R.string.wx_locus_login);
		mLocus.showLeftButton();
		mLocus.showRightButton();
		mLocus.setOnLocusCompleteListener(this);

		UmengManager.get().onEvent("OpenLocusWechat");
		showPush();
	}

	/**
	 * When an existing instance receives a new Intent, the pattern and error line are cleared
	 * instead of rebuilding the screen.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mLocus.reset();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocusManager.get().setOnLockListen(this);
	}

	@Override
	public void onBackPressed() {
		// Back never returns into WeChat; it acts like the right button and goes to the home
		// screen.
		mLocus.onClick(mLocus.btn_right);
	}

	@Override
	public void onLock(int leftSeconds) {
		mLocus.setLocusLock(leftSeconds);
	}

	@Override
	public void onLocusComplete(String raw) {
		if (LocusManager.get().isMatchLocus(raw)) {
			// Success and the open count are recorded before finish().
			LocusManager.get().onLocusComplete();
			LocusManager.get().setWechatOpenTimes();
			finish();
		} else {
			// A mismatch takes the same path as a widget error, with code 0, which onLocusError
			// does not read.
			onLocusError(0);
		}
	}

	@Override
	public void onLocusError(int code) {
		LocusManager.get().setLocusError();
		// The count is read after this failure has been recorded.
		mLocus.error(getString(R.string.wx_locus_content, LocusManager.get().getLockErrorCount()));
		mLocus.setTag(R.string.wx_locus_login);
	}

	@Override
	public void onLocusStart() {
		mLocus.setTag(R.string.wx_locus_start);
	}

	void showPush() {
		// Only the first push in the list is displayed.
		List pushes = LocusManager.get().getLocalSimulatePush();
		if (pushes.isEmpty()) {
			return;
		}
		final MPush push = (MPush) pushes.get(0);
		View view_push = findViewById(R.id.view_push);
		((TextView) findViewById(R.id.tv_push_title)).setText(push.getTitle());
		((TextView) findViewById(R.id.tv_push_describe)).setText(push.getDescribe());
		view_push.setVisibility(View.VISIBLE);
		view_push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the push's url with whatever handles ACTION_VIEW.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(push.getUrl())));
			}
		});
		// The push is marked as shown once it is displayed, whether or not it is tapped.
		LocusManager.get().setSimulatePushShowed(push);
	}
}
