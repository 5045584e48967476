/*
 * Wraps the pattern widget for the lock screens. init binds the views, and the owning screen then
 * sets the prompt, shows the buttons it needs and registers one listener. Draw events from
 * LocusPassword pass through Locus, which hides the error line when a drawing starts, and are
 * forwarded to that listener; checking the pattern is left to it. error and setLocusLock share the
 * one error line. Both buttons launch a new task, so they work from a non-Activity context.
 */
package net.tr.wxtheme.ui.lock;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.toraysoft.widget.locuspsw.LocusPassword;
import com.toraysoft.widget.locuspsw.LocusPassword.OnLocusCompleteListener;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.AnimManager;
import net.tr.wxtheme.manager.LocusManager;

/**
 * The pattern view of the lock screens (layout content_locus): the prompt, an error line, the
 * LocusPassword, the wallpaper behind it and two optional buttons (left: forgotten pattern, right:
 * leave to the home screen). The context may be an Activity or the application (LocusWindow).
 */
public class Locus implements OnLocusCompleteListener, OnClickListener {

	Context mContext;
	LocusPassword mLocusPassword;
	TextView tv_tag, tv_error;
	ImageView iv_background;
	View btn_left, btn_right;
	/**
	 * Holds one listener only. When it is null, draw events stop after Locus's own handling.
	 */
	OnLocusCompleteListener mListener;

	public Locus(Context context) {
		mContext = context;
	}

	/** root holds the views of content_locus; the stored wallpaper is shown when it is on. */
	public void init(View root) {
		// init must run before any other method, since they all use these views.
		mLocusPassword = (LocusPassword) root.findViewById(R.id.lp_locus);
		tv_tag = (TextView) root.findViewById(R.id.tv_locus_tag);
		tv_error = (TextView) root.findViewById(R.id.tv_locus_error);
		iv_background = (ImageView) root.findViewById(R.id.iv_locus_background);
		btn_left = root.findViewById(R.id.btn_locus_left);
		btn_right = root.findViewById(R.id.btn_locus_right);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		mLocusPassword.setOnLocusCompleteListener(this);
		// The wallpaper shows only when both the switch and the init flag are set; the stored
		// string is parsed as a Uri.
		if (LocusManager.get().isLocusWallPaperSwitch() && LocusManager.get().isLocusWallPaperInit()) {
			setLocusBackground(Uri.parse(LocusManager.get().getLocusWallPaper()));
		}
	}

	public void setTag(int resId) {
		tv_tag.setText(resId);
	}

	public void setOnLocusCompleteListener(OnLocusCompleteListener listener) {
		mListener = listener;
	}

	/**
	 * Resolves the text through mContext, so it works with an application context too.
	 */
	public void error(int resId) {
		error(mContext.getString(resId));
	}

	/** Shows the message (shaken) until the next drawing starts. */
	public void error(String msg) {
		tv_error.setText(msg);
		tv_error.setVisibility(View.VISIBLE);
		tv_error.startAnimation(AnimManager.get().getShakeTranslate(12, 0, 3, 500));
	}

	/**
	 * Called with the seconds left of a lock-out (and on each listener registration): while
	 * LocusManager is locked no pattern can be drawn and the countdown shows.
	 */
	public void setLocusLock(int leftSeconds) {
		boolean locked = LocusManager.get().isLockError();
		// The same call both starts and ends a lock-out. The widget is disabled while isLockError
		// is true and enabled again once it turns false; leftSeconds fills the wait message.
		mLocusPassword.setEnabled(!locked);
		if (locked) {
			mLocusPassword.reset();
			tv_error.setText(mContext.getString(R.string.locus_lock_wait, leftSeconds));
		}
		// An unlocked call hides the line, which also hides any earlier error message.
		tv_error.setVisibility(locked ? View.VISIBLE : View.INVISIBLE);
	}

	/** A content or file Uri, or a plain file path. */
	public void setLocusBackground(Uri uri) {
		iv_background.setImageURI(uri);
	}

	public void showLeftButton() {
		btn_left.setVisibility(View.VISIBLE);
	}

	public void showRightButton() {
		btn_right.setVisibility(View.VISIBLE);
	}

	public void reset() {
		mLocusPassword.reset();
		tv_error.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Any view other than btn_left is handled as the right button; LocusWechat's back key
		// calls this with btn_right.
		Intent intent;
		if (v == btn_left) {
			intent = new Intent(mContext, SecurityVerify.class);
			intent.setAction("net.tr.wxtheme.action.wechatresetlocus");
		} else {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
		}
		// NEW_TASK is required because mContext may be the application, and Android refuses to
		// start an activity from a non-Activity context without it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override
	public void onLocusStart() {
		// A new drawing clears the previous error before the listener hears of it.
		tv_error.setVisibility(View.INVISIBLE);
		if (mListener != null) {
			mListener.onLocusStart();
		}
	}

	@Override
	public void onLocusComplete(String raw) {
		if (mListener != null) {
			mListener.onLocusComplete(raw);
		}
	}

	@Override
	public void onLocusError(int code) {
		if (mListener != null) {
			mListener.onLocusError(code);
		}
	}
}
