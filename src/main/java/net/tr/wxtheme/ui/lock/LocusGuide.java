/*
 * Introduces the pattern lock and lets the user either dismiss it or start using it; each button
 * logs an event through UmengManager and then finishes. Using it opens LockHome when LocusManager
 * already has an initialised pattern, otherwise LocusSet to create one. Leaving the screen by any
 * route marks the guide as shown in LocusManager.
 */
package net.tr.wxtheme.ui.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.ui.Base;

public class LocusGuide extends Base implements OnClickListener {

	ImageButton ibtn_close;
	Button btn_use;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_close) {
			UmengManager.get().onEvent("TouchCloseUseLocus");
			finish();
		} else if (v.getId() == R.id.btn_use) {
			UmengManager.get().onEvent("TouchUseLocus");
			if (LocusManager.get().isLocusInit()) {
				Intent intent = new Intent();
				intent.setClass(this, LockHome.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LocusSet.class);
				startActivity(intent);
			}
			
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lock_guide);

		ibtn_close = (ImageButton) findViewById(R.id.btn_close);
		btn_use = (Button) findViewById(R.id.btn_use);

		ibtn_close.setOnClickListener(this);
		btn_use.setOnClickListener(this);
		
		hideActionBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This runs in onDestroy rather than in a button handler, so leaving with back also counts
		// as having seen the guide.
		LocusManager.get().setLocusGuideShowed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
