/*
 * Shows a full-screen pattern-lock overlay above other apps through WindowManager, and removes it
 * once the drawn pattern matches. init must run before show or hide. It builds the window
 * parameters and a FrameLayout around the inflated locus view, and registers this object as
 * listener for both the Locus widget and LocusManager. show and hide flip isShow under the object
 * lock and post the window work to the main thread. Pattern results go to LocusManager, which
 * counts errors and reports lock time back through onLock.
 */
package net.tr.wxtheme.ui.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.toraysoft.widget.locuspsw.LocusPassword.OnLocusCompleteListener;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.AnimManager;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.manager.LocusManager.OnLockListen;
import net.tr.wxtheme.ui.lock.Locus;

public class LocusWindow implements OnLocusCompleteListener, OnLockListen
{
	/**
	 * Shared instance handed out by get, created on its first call.
	 */
	static LocusWindow mLocusWindow;
	/**
	 * Bound to the main looper, so adding, removing and animating the view run on the UI thread
	 * whichever thread calls show or hide.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	Locus mLocus;
	Context mContext;

	/**
	 * Set at once by show and hide while the real add or remove runs later, so repeated calls in
	 * the same state are ignored.
	 */
	boolean isShow;
	ViewGroup view;
	View view_locus;
	WindowManager wm;
	WindowManager.LayoutParams wparams;

	private LocusWindow()
	{
	}

	public static LocusWindow get()
	{
		if (mLocusWindow == null)
		{
			mLocusWindow = new LocusWindow();
		}
		return mLocusWindow;
	}

	public synchronized void hide()
	{
		if (isShow)
		{
			isShow = false;
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					view_locus.startAnimation(AnimManager.get()
							.getHideAlphaAnimation(500));

					// Removal waits the same 500 ms as the fade so the animation can finish first.
					// The parent check skips a view that is no longer attached; a show in between
					// keeps the view.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run()
						{
							if (wm != null && !isShow)
								if (view != null)
									if (view.getParent() != null)
										wm.removeView(view);
						}
					}, 500);
				}
			});
		}
	}

	public void init(Context context)
	{
		mContext = context;
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		// Since Android 8 an app may draw over others only as an application overlay.
		p.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		// Not touch-modal lets touches outside the window reach windows behind it; not focusable
		// keeps key input away from the overlay.
		p.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		p.format = PixelFormat.TRANSLUCENT;
		wparams = p;

		view = new FrameLayout(context);
		view_locus = LayoutInflater.from(context.getApplicationContext())
				.inflate(R.layout.content_locus, null);
		view.addView(view_locus);
		mLocus = new Locus(context);
		mLocus.init(view_locus);
		mLocus.setTag(R.string.wx_locus_login);

		mLocus.showLeftButton();
		mLocus.showRightButton();

		mLocus.setOnLocusCompleteListener(this);

		LocusManager.get().setOnLockListen(this);
	}

	@Override
	public void onLock(int leftSeconds)
	{
		// Passes the seconds left on the lock from LocusManager to the widget.
		mLocus.setLocusLock(leftSeconds);
	}

	@Override
	public void onLocusComplete(String psw)
	{
		// A match hides the overlay and reports success to LocusManager; a miss records an error
		// and shows the message formatted with the manager's error count.
		if (LocusManager.get().isMatchLocus(psw))
		{
			hide();
			LocusManager.get().onLocusComplete();

			LocusManager.get().setWechatOpenTimes();
		}
		else
		{
			LocusManager.get().setLocusError();
			mLocus.error(mContext.getString(R.string.wx_locus_content,
					LocusManager.get().getLockErrorCount()));
		}
		// Either way the prompt returns to the login text, replacing the start text set in
		// onLocusStart.
		tagInit();
	}

	@Override
	public void onLocusError(int errorTime)
	{
		LocusManager.get().setLocusError();
		mLocus.error(mContext.getString(R.string.wx_locus_content,
				LocusManager.get().getLockErrorCount()));
		tagInit();
	}

	@Override
	public void onLocusStart()
	{
		mLocus.setTag(R.string.wx_locus_start);
	}

	public synchronized void show()
	{
		if (!isShow)
		{
			isShow = true;
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					// Clears the previous pattern before the overlay is shown again.
					mLocus.reset();
					// A view that is still attached (shown again while fading) is not added twice.
					if (view.getParent() == null)
					{
						wm.addView(view, wparams);
					}
				}
			});
		}
	}

	void tagInit()
	{
		mLocus.setTag(R.string.wx_locus_login);
	}
}
