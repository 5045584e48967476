/*
 * Checks the stored security question through the Security helper on the same layout that
 * SecuritySetOld uses. The intent action, read once in onResume, sets the button label, tips and
 * hint. It also decides where a correct answer leads: LocusSet for a pattern reset, SecuritySet
 * for a new question. With any other action no action bar button is added, so no answer is ever
 * checked here.
 */
package net.tr.wxtheme.ui.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.ui.Base;
import net.tr.wxtheme.ui.Base.ENUM_TYPE;

public class SecurityVerifyOld extends Base implements android.view.View.OnClickListener {

	View view_root;
	Security mSecurity;
	boolean isInit;
	String action;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares its layout with SecuritySetOld. The Security helper provides both the question
		// chosen and the answer typed.
		setContentView(R.layout.activity_security_set_old);
		view_root = findViewById(R.id.view_root);
		mSecurity = new Security(this);
		mSecurity.init(view_root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isInit) {
			isInit = true;
			initActionBarTitle(getString(R.string.security_verify_old_title));
			initActionBarDisplayHomeAsUpEnabled(true);
			initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);
			Intent intent = getIntent();
			action = intent.getAction();
			// The button that triggers onClick is added only in these two branches.
			if ("net.tr.wxtheme.action.wechatresetlocus".equals(action)) {
				addActionBarButton(R.string.security_verify_old_next, this);
				mSecurity.setTips(R.string.security_verify_old_result);
				mSecurity.setEditHint(R.string.security_verify_answer_hint);
			} else if ("net.tr.wxtheme.action.wechatresetsecurity".equals(action)) {
				addActionBarButton(R.string.security_set_next, this);
				mSecurity.setTips(R.string.security_verify_tips);
				mSecurity.setEditHint(R.string.security_verify_answer_hint);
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
				// An empty answer is rejected before LocusManager is asked.
				if (TextUtils.isEmpty(answer)) {
					Toast.makeText(this, R.string.security_verify_answer_hint, Toast.LENGTH_SHORT).show();
				} else {
					if ("net.tr.wxtheme.action.wechatresetlocus".equals(action)) {
						// The question is read from the helper at tap time, so it is the one the
						// user last picked.
						boolean ismatch = LocusManager.get().isMatchSecurity(mSecurity.getQuestion(), answer);
						if (ismatch) {
							Intent intent = new Intent(this, LocusSet.class);
							intent.setAction("net.tr.wxtheme.action.wechatresetlocus");
							startActivity(intent);
							// finish() takes this screen off the back stack, so Back from the next
							// screen skips verification.
							finish();
						} else {
							Toast.makeText(this, R.string.security_verify_result_error, Toast.LENGTH_SHORT).show();
						}
					} else if ("net.tr.wxtheme.action.wechatresetsecurity".equals(action)) {
						boolean ismatch = LocusManager.get().isMatchSecurity(mSecurity.getQuestion(), answer);
						if (ismatch) {
							Intent intent = new Intent(this, SecuritySet.class);
							intent.setAction("net.tr.wxtheme.action.wechatresetsecurity");
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(this, R.string.security_verify_result_error, Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			}
		}
	}

}
