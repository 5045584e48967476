/*
 * Collects a security question and answer, chosen from lock_security_questions through a custom
 * dropdown of inflated rows. Saving with a non-empty answer stores the pair in LocusManager. For
 * the reset action that is all. Otherwise it also stores the pattern received from LocusSet as the
 * "password" extra, turns the lock switch on, starts LockService and asks for a lock mode. Closing
 * the mode dialog in any way opens LockHome with the init action and finishes.
 */
package net.tr.wxtheme.ui.lock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.service.LockService;
import net.tr.wxtheme.ui.Base;

public class SecuritySet extends Base implements OnClickListener {

	boolean isInit;
	String action;

	String password;

	View view_que;
	ViewGroup view_ques;
	TextView tv_que;
	ImageView iv_arrow_up;
	EditText et_answer;
	Button btn_save;

	boolean isShowQues;

	String question;

	String[] ques;

	/**
	 * hideQues and showQues keep isShowQues, the arrow state and the list's visibility in step; a
	 * header click toggles between them.
	 */
	void hideQues() {
		isShowQues = false;
		iv_arrow_up.setSelected(false);
		view_ques.setVisibility(View.GONE);
	}

	void initQues() {
		for (int i = 0; i < ques.length; i++) {
			// Copied to a final local so each row's listener selects its own index.
			final int index = i;
			String question = ques[i];
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_lock_question, null);

			// The last row uses its own layout, and the first inflation is discarded in that case.
			if (i == ques.length - 1)
				view = LayoutInflater.from(this).inflate(
						R.layout.item_lock_question_last, null);

			// Rows reuse the header's layout params so they are sized like it.
			view.setLayoutParams(view_que.getLayoutParams());

			TextView tv = (TextView) view.findViewById(R.id.tv_tag);
			tv.setText(question);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setQuestion(index);
					hideQues();
				}
			});

			view_ques.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.view_que) {
			if (isShowQues) {
				hideQues();
			} else {
				showQues();
			}
		} else if (v.getId() == R.id.btn_save) {
			// Only emptiness is checked, so an answer of spaces passes.
			String answer = et_answer.getText().toString();

			if (TextUtils.isEmpty(answer)) {
				Toast.makeText(this, R.string.question_answer_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				LocusManager.get().setLocusSecurity(question,
						et_answer.getText().toString());
				if ("net.tr.wxtheme.action.wechatresetsecurity".equals(action)) {
					Toast.makeText(this, R.string.reset_security_success,
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// password is read from the intent in onResume; on the reset path it is never
					// read, and that path does not reach here.
					LocusManager.get().setLocusPsw(password);
					LocusManager.get().setLocusWechatSwitchOpen();

					Intent intent = new Intent(this, LockService.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startService(intent);

					showLockModeDialog();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lock_security);

		view_que = findViewById(R.id.view_que);
		view_ques = (ViewGroup) findViewById(R.id.view_ques);
		tv_que = (TextView) findViewById(R.id.tv_que);
		iv_arrow_up = (ImageView) findViewById(R.id.iv_arrow_up);
		et_answer = (EditText) findViewById(R.id.et_answer);
		btn_save = (Button) findViewById(R.id.btn_save);

		ques = getResources()
				.getStringArray(R.array.lock_security_questions);

		// Selecting the first question up front means question is set even if the list is never
		// opened; ques must be loaded before this call.
		setQuestion(0);
		initQues();

		view_que.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isInit) {
			isInit = true;
			initActionBarTitle(getString(R.string.security_question));
			initActionBarDisplayHomeAsUpEnabled(true);
			initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL,
					ENUM_TYPE.TYPE_NULL);

			action = getIntent().getAction();

			// The reset action carries no pattern extra, so password stays null there.
			if (!"net.tr.wxtheme.action.wechatresetsecurity".equals(action))
				password = getIntent().getStringExtra("password");
		}
	}

	void setQuestion(int index) {
		// An index at or past the array length is ignored and the previous question stays.
		if (ques != null && index < ques.length) {
			question = ques[index];
			tv_que.setText(getString(R.string.question_tip, question));
		}
	}

	/**
	 * Shown only after the pattern and the security answer have been saved.
	 */
	void showLockModeDialog() {
		// Both arrays are indexed by the same position, so they must keep the same length and
		// order. Item 1 is preselected, and saved, so a dialog cancelled with no choice leaves it.
		final int[] value = getResources().getIntArray(R.array.lock_mode_sec);
		LocusManager.get().setLocusModeSec(value[1]);
		final String[] modes = getResources().getStringArray(
				R.array.lock_mode_names);
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.set_mode))
				.setSingleChoiceItems(modes, 1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A tap saves that row's seconds and dismisses, which triggers the dismiss
						// listener below.
						LocusManager.get().setLocusModeSec(value[which]);
						dialog.dismiss();
					}
				}).create();
		// Any dismissal, including a cancel with no choice, opens LockHome with the init action
		// and finishes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Intent intent = new Intent(SecuritySet.this, LockHome.class);
				intent.setAction("net.tr.wxtheme.action.wechatlocusinit");
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}

	void showQues() {
		isShowQues = true;
		iv_arrow_up.setSelected(true);
		view_ques.setVisibility(View.VISIBLE);
	}
}
