package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import java.util.HashMap;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * Plain stand-in for SMSSDK's verification page (no SMS code check is rebuilt): a dialog takes a
 * phone number and reports it to the callback as verified (RESULT_COMPLETE, "phone", "country").
 */
public class RegisterPage {
	EventHandler callback;

	public void setRegisterCallback(EventHandler callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final EditText phone = new EditText(context);
		phone.setInputType(InputType.TYPE_CLASS_PHONE);
		new AlertDialog.Builder(context).setTitle("手机号").setView(phone)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, Object> data = new HashMap<String, Object>();
						// Country is always "86" and any typed text, even empty, counts as
						// verified, unlike SMSSDK's page, which checks a code.
						data.put("country", "86");
						data.put("phone", phone.getText().toString());
						if (callback != null) {
							callback.afterEvent(SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, SMSSDK.RESULT_COMPLETE, data);
						}
					}
				}).show();
	}
}
