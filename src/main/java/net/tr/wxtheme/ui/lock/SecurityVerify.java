/*
 * Asks the user to answer the stored security question before a reset. The question list comes
 * from a string array and is shown as a dropdown built by initQues. showQues and hideQues open and
 * close that dropdown, and isShowQues tracks its state. Each row sets the current question through
 * setQuestion. On save, the chosen question and the typed answer are checked by
 * LocusManager.isMatchSecurity. If they match, the intent action decides the next screen: LocusSet
 * to reset the pattern, or SecuritySet to replace the question.
 */
package net.tr.wxtheme.ui.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.ui.Base;
import net.tr.wxtheme.ui.Base.ENUM_TYPE;

public class SecurityVerify extends Base implements android.view.View.OnClickListener {

	View view_que;
	ViewGroup view_ques;
	TextView tv_que;
	TextView tv_tag;
	ImageView iv_arrow_up;
	EditText et_answer;
	Button btn_save;
	String[] ques;
	String question;
	boolean isInit;
	String action;
	/**
	 * True while the question dropdown is open. Only showQues and hideQues change it, so it stays
	 * in step with the arrow state and the visibility.
	 */
	boolean isShowQues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_verify);
		view_que = findViewById(R.id.view_que);
		view_ques = (ViewGroup) findViewById(R.id.view_ques);
		tv_que = (TextView) findViewById(R.id.tv_que);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		iv_arrow_up = (ImageView) findViewById(R.id.iv_arrow_up);
		et_answer = (EditText) findViewById(R.id.et_answer);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setText(R.string.security_set_ok);
		tv_tag.setText(R.string.security_verify_answer_tag);
		ques = getResources().getStringArray(R.array.lock_security_questions);
		// ques must be loaded before these calls. Preselecting index 0 means question already
		// holds a value if the user saves without opening the dropdown.
		setQuestion(0);
		initQues();
		view_que.setOnClickListener(this);
		btn_save.setOnClickListener(this);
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
			// The title set above is the default. The two reset actions replace it with their own
			// title.
			if ("net.tr.wxtheme.action.wechatresetlocus".equals(action)) {
				initActionBarTitle(getString(R.string.security_verify_locus_title));
			} else if ("net.tr.wxtheme.action.wechatresetsecurity".equals(action)) {
				initActionBarTitle(getString(R.string.security_verify_title));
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
			case R.id.view_que: {
				if (isShowQues) {
					hideQues();
				} else {
					showQues();
				}
				break;
			}
			case R.id.btn_save: {
				String answer = et_answer.getText().toString();
				if (TextUtils.isEmpty(answer)) {
					Toast.makeText(this, R.string.security_verify_answer_hint, Toast.LENGTH_SHORT).show();
				} else {
					// Only the two reset actions lead anywhere. With any other action a non-empty
					// answer is not checked and the screen stays as it is.
					if ("net.tr.wxtheme.action.wechatresetlocus".equals(action)) {
						// question is whatever setQuestion last stored: index 0 at start, or the
						// row tapped most recently.
						boolean ismatch = LocusManager.get().isMatchSecurity(question, answer);
						if (ismatch) {
							Intent intent = new Intent(this, LocusSet.class);
							intent.setAction("net.tr.wxtheme.action.wechatresetlocus");
							startActivity(intent);
							// finish() takes this screen off the back stack, so Back from LocusSet
							// does not return to the verification step.
							finish();
						} else {
							Toast.makeText(this, R.string.security_verify_result_error, Toast.LENGTH_SHORT).show();
						}
					} else if ("net.tr.wxtheme.action.wechatresetsecurity".equals(action)) {
						boolean ismatch = LocusManager.get().isMatchSecurity(question, answer);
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

	void hideQues() {
		isShowQues = false;
		iv_arrow_up.setSelected(false);
		view_ques.setVisibility(View.GONE);
	}

	void showQues() {
		isShowQues = true;
		iv_arrow_up.setSelected(true);
		view_ques.setVisibility(View.VISIBLE);
	}

	void initQues() {
		view_ques.removeAllViews();
		for (int i = 0; i < ques.length; i++) {
			// Copied to a final local so each row's listener keeps its own index rather than the
			// loop variable.
			final int index = i;
			String q = ques[i];
			View child = LayoutInflater.from(this).inflate(R.layout.item_security_set_ques, null);
			// The last row is inflated again from a different layout. For example, with three
			// questions, rows 0 and 1 use item_security_set_ques and row 2 uses
			// item_security_set_ques_.
			if (i == ques.length - 1) {
				child = LayoutInflater.from(this).inflate(R.layout.item_security_set_ques_, null);
			}
			// Each row takes the layout params of the header row view_que, so all rows share its
			// size.
			child.setLayoutParams(view_que.getLayoutParams());
			TextView tv = (TextView) child.findViewById(R.id.tv_tag);
			tv.setText(q);
			child.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setQuestion(index);
					hideQues();
				}
			});
			view_ques.addView(child);
		}
	}

	void setQuestion(int index) {
		// Skips silently when the list is missing or the index is past its end, leaving the
		// previous question in place.
		if (ques != null && index < ques.length) {
			question = ques[index];
			tv_que.setText(getString(R.string.security_verify_que, question));
		}
	}

}
