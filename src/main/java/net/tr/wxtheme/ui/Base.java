package net.tr.wxtheme.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import net.tr.wxtheme.R;

/**
 * The app's screens. The action bar is the framework's; its right side holds a loading spinner,
 * the menu items and the added buttons. A click on a menu item goes to the screen's own
 * onClick when the screen is a View.OnClickListener. Home/up acts as Back.
 */
public class Base extends FragmentActivity {

	/** The kind of each of the three action-bar menu items. */
	public static enum ENUM_TYPE {
		TYPE_NULL, TYPE_USER
	}

	LinearLayout mActionBarView, mMenuView;
	ProgressBar mLoading;

	/** The action bar's right side, made on first use; null when the screen has no action bar. */
	LinearLayout getActionBarView() {
		ActionBar ab = getActionBar();
		if (mActionBarView == null && ab != null) {
			mActionBarView = new LinearLayout(this);
			mActionBarView.setGravity(Gravity.CENTER_VERTICAL);
			mLoading = new ProgressBar(this);
			mLoading.setVisibility(View.GONE);
			mActionBarView.addView(mLoading, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mMenuView = new LinearLayout(this);
			mActionBarView.addView(mMenuView);
			ab.setCustomView(mActionBarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
			ab.setDisplayShowCustomEnabled(true);
		}
		return mActionBarView;
	}

	/** Safe before setContentView. */
	public void hideActionBar() {
		if (getActionBar() != null) {
			getActionBar().hide();
		}
	}

	public void initActionBarTitle(String title) {
		if (getActionBar() != null) {
			getActionBar().setTitle(title);
		}
	}

	public void initActionBarDisplayHomeAsUpEnabled(boolean enabled) {
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(enabled);
		}
	}

	public void initActionBarDisplayShowHomeEnabled(boolean enabled) {
		if (getActionBar() != null) {
			getActionBar().setDisplayShowHomeEnabled(enabled);
		}
	}

	public void initActionBarLoadingState(boolean loading) {
		if (getActionBarView() != null) {
			mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
	}

	/** Replaces the menu items; TYPE_USER is the user item (id menu_user). */
	public void initActionBarMenuItems(ENUM_TYPE first, ENUM_TYPE second, ENUM_TYPE third) {
		if (getActionBarView() == null) {
			return;
		}
		mMenuView.removeAllViews();
		for (ENUM_TYPE type : new ENUM_TYPE[] { first, second, third }) {
			if (type == ENUM_TYPE.TYPE_USER) {
				Button item = addButton(mMenuView, R.string.menu_user);
				item.setId(R.id.menu_user);
				if (this instanceof View.OnClickListener) {
					item.setOnClickListener((View.OnClickListener) this);
				}
			}
		}
	}

	/** A text button (id ibtn_addactionbar) on the action bar. */
	public void addActionBarButton(int textResId, View.OnClickListener listener) {
		addActionBarButton(textResId, listener, true);
	}

	/** A text button on the action bar: with id ibtn_addactionbar, or with isAdd false ab_button. */
	public void addActionBarButton(int textResId, View.OnClickListener listener, boolean isAdd) {
		if (getActionBarView() != null) {
			Button button = addButton(mActionBarView, textResId);
			button.setId(isAdd ? R.id.ibtn_addactionbar : R.id.ab_button);
			button.setOnClickListener(listener);
		}
	}

	Button addButton(LinearLayout parent, int textResId) {
		Button button = new Button(this, null, android.R.attr.borderlessButtonStyle);
		button.setText(textResId);
		// the bar is dark; the activity's light theme would give dark text
		button.setTextColor(Color.WHITE);
		parent.addView(button);
		return button;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Share hooks for the screens that share something; empty here. */
	public void shareWechatFriend() {
	}

	public void shareWechatTimeLine() {
	}

	public void showDialog(String title, String message, String button) {
		showDialog(title, message, button, null);
	}

	public void showDialog(String title, String message, String button, DialogInterface.OnClickListener listener) {
		showDialog(title, message, button, listener, true);
	}

	/** One button; with canceledOnTouchOutside false a touch outside does not close it. */
	public void showDialog(String title, String message, String button, DialogInterface.OnClickListener listener,
			boolean canceledOnTouchOutside) {
		showDialog(title, message, null, null, button, listener, canceledOnTouchOutside, null);
	}

	/** Two buttons: the negative one (cancel, continue) first, then the positive one that acts. */
	public void showDialog(String title, String message, String negative,
			DialogInterface.OnClickListener negativeListener, String positive,
			DialogInterface.OnClickListener positiveListener) {
		showDialog(title, message, negative, negativeListener, positive, positiveListener, true, null);
	}

	public void showDialog(String title, String message, String negative,
			DialogInterface.OnClickListener negativeListener, String positive,
			DialogInterface.OnClickListener positiveListener, boolean canceledOnTouchOutside,
			DialogInterface.OnDismissListener dismissListener) {
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(positive, positiveListener);
		if (negative != null) {
			builder.setNegativeButton(negative, negativeListener);
		}
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}
		dialog.show();
	}
}
