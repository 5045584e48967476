/*
 * Shows the lock permission guide layout as a plain Activity rather than the app's Base screen,
 * and closes itself when the done button is tapped.
 */
package net.tr.wxtheme.ui.lock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import net.tr.wxtheme.R;

public class LocusCoachMiui6 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lock_permission_guide);
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
