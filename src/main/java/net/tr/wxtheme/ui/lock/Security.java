/*
 * A helper, not an activity, that binds to a security-question layout passed to init. The layout
 * holds a spinner of questions from lock_security_questions, an answer field, and tip and tag
 * labels. It listens to the spinner itself and keeps the chosen question text in selectQue.
 * selectQue starts as the first question, so getQuestion has a value before any selection. init
 * must run before the getters and setters, which use the views it looks up.
 */
package net.tr.wxtheme.ui.lock;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.UIManager;

public class Security implements OnItemSelectedListener {

	Context mContext;
	TextView tv_tips;
	TextView tv_tag;

	EditText et_answer;

	Spinner spinner_question;

	String selectQue;

	public Security(Context context) {
		mContext = context;
	}

	/**
	 * Wraps one question as an adapter row; the key must match the from array in
	 * setQuestionAdapter.
	 */
	Map addQuestion(String question) {
		Map map = new HashMap();
		map.put("question", question);

		return map;
	}

	String getAnswer() {
		return et_answer.getText().toString();
	}

	String getQuestion() {
		return selectQue;
	}

	void init(View view) {
		spinner_question = (Spinner) view.findViewById(R.id.spinner_question);
		tv_tips = (TextView) view.findViewById(R.id.tv_tips);
		tv_tag = (TextView) view.findViewById(R.id.tv_tag);
		et_answer = (EditText) view.findViewById(R.id.et_security_answer);

		setQuestionAdapter();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Each adapter item is a map built by addQuestion, so the question comes back under the
		// same key.
		Map selectItem = (Map) parent.getItemAtPosition(position);

		selectQue = (String) selectItem.get("question");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	void setEditHint(int resId) {
		et_answer.setHint(resId);
	}

	void setQuestionAdapter() {
		String[] from = { "question" };
		int[] to = { android.R.id.text1 };

		List data = new ArrayList<Map>();

		String[] ques = mContext.getResources().getStringArray(
				R.array.lock_security_questions);

		// With an empty array selectQue stays unset and getQuestion returns null.
		if (ques.length > 0)
			selectQue = ques[0];

		for (String question : ques) {
			data.add(addQuestion(question));
		}

		SimpleAdapter adapter = new SimpleAdapter(mContext, data,
				android.R.layout.simple_spinner_item, from, to);
		adapter.setViewBinder(new ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				TextView item = (TextView) view;
				item.setText(textRepresentation);
				item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				item.setTextColor(mContext.getResources().getColor(
						R.color.color_locus_text_color));
				item.setBackgroundColor(mContext.getResources().getColor(
						R.color.color_view_background));
				item.setPadding(UIManager.get().getScaleLength(20), UIManager
						.get().getScaleLength(20), UIManager.get()
						.getScaleLength(20), UIManager.get().getScaleLength(20));

				return true;
			}
		});

		spinner_question.setAdapter(adapter);
		spinner_question.setOnItemSelectedListener(this);
	}

	void setTag(int resId) {
		tv_tag.setText(resId);
		// The tag label is made visible whenever text is set.
		tv_tag.setVisibility(View.VISIBLE);
	}

	void setTips(int resId) {
		tv_tips.setText(resId);
	}

}
