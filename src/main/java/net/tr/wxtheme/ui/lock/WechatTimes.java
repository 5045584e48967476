/*
 * Screen that lists the open times recorded by LocusManager under a header showing their count,
 * and lets the user share a screenshot of itself. The header's share button opens a two-item
 * dialog. The chosen item runs share, which captures the window with shot, pins a footer image to
 * its bottom with doodle, and hands the result to WechatManager. Action-bar setup happens only on
 * the first onResume, guarded by isInit.
 */
package net.tr.wxtheme.ui.lock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.adapter.WechatTimesAdapter;
import net.tr.wxtheme.manager.ImageManager;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.manager.ProgressManager;
import net.tr.wxtheme.manager.UIManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.ui.Base;
import net.tr.wxtheme.wechat.WechatActionListener;
import net.tr.wxtheme.wechat.WechatManager;

public class WechatTimes extends Base implements View.OnClickListener {

	private TextView tv_count;
	private ListView mListView;
	private List items;
	private WechatTimesAdapter mAdapter;
	private Button btn_share;
	/**
	 * Set on the first onResume, so the action bar is configured once per instance and not on
	 * every return to the screen.
	 */
	private boolean isInit;

	/**
	 * Each bitmap goes to scaleImage with the factor default screen width divided by its own
	 * width, and the output has the scaled screenshot's size. The doodle is drawn flush with its
	 * bottom edge. Example: with a 720 default width, a 1080-wide shot gets 0.667 and a 360-wide
	 * doodle gets 2.0. If they come back 720×1200 and 720×200, the doodle lands at y = 1000. The
	 * passed-in doodle is recycled, so callers must not use it afterwards.
	 */
	Bitmap doodle(Bitmap bmp_shot, Bitmap doodle) {
		bmp_shot = ImageManager.get().scaleImage(
				bmp_shot,
				(float) UIManager.get().getScreenWidthDefault()
						/ bmp_shot.getWidth());
		Bitmap scaledDoodle = ImageManager.get().scaleImage(
				doodle,
				(float) UIManager.get().getScreenWidthDefault()
						/ doodle.getWidth());
		Bitmap result = Bitmap.createBitmap(bmp_shot.getWidth(),
				bmp_shot.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bmp_shot, 0, 0, null);
		canvas.drawBitmap(scaledDoodle, 0,
				bmp_shot.getHeight() - scaledDoodle.getHeight(), null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		doodle.recycle();
		return result;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_share) {
			UmengManager.get().onEvent("TouchShareWechatTimes");
			this.showShareDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechattimes);
		mListView = (ListView) this.findViewById(R.id.listview);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.wechattimes_header, null);
		tv_count = (TextView) headView.findViewById(R.id.tv_count);
		btn_share = (Button) headView.findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		// The header is added before setAdapter and passed isSelectable false, so it scrolls with
		// the list but ignores list item clicks.
		mListView.addHeaderView(headView, null, false);
		items = LocusManager.get().getWechatOpenTimeList();
		mAdapter = new WechatTimesAdapter(this, items);
		mListView.setAdapter(mAdapter);
		// The count comes from its own LocusManager call rather than items.size(). Concatenating
		// "" makes it a String, so setText treats it as text.
		tv_count.setText(LocusManager.get().getWechatOpenTimes() + "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isInit) {
			isInit = true;

			this.initActionBarMenuItems(ENUM_TYPE.TYPE_NULL,
					ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);

			this.initActionBarTitle(this.getString(R.string.wechat_times));
			this.initActionBarDisplayShowHomeEnabled(true);
			this.initActionBarDisplayHomeAsUpEnabled(true);
		}

	}

	/**
	 * The loading indicator shown first is hidden in every listener callback, or in the catch if
	 * building or sending the image throws. Each callback posts its work through runOnUiThread, so
	 * the toast and the indicator are touched on the UI thread whatever thread calls back.
	 * isWechatMoments goes to sendImage unchanged.
	 */
	void share(final boolean isWechatMoments) {
		ProgressManager.showLoading(this, getString(R.string.wait));
		try {
			Bitmap doodle = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.wxt_footprint_tip);
			Bitmap bmpShot = shot();
			Bitmap bmp = doodle(bmpShot, doodle);
			WechatManager.get().sendImage(bmp, isWechatMoments);
			WechatManager.get().setWechatActionListener(
					new WechatActionListener() {

						@Override
						public void onComplete(String platformId,
								Intent intent) {
							WechatTimes.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ProgressManager.hideLoading();
									Toast.makeText(WechatTimes.this,
											R.string.wechat_share_success,
											Toast.LENGTH_SHORT).show();
								}
							});
						}

						@Override
						public void onError() {
							WechatTimes.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ProgressManager.hideLoading();
									Toast.makeText(WechatTimes.this,
											R.string.share_error,
											Toast.LENGTH_SHORT).show();
								}
							});
						}

						@Override
						public void onCancel() {
							// Cancel only hides the indicator and shows no toast.
							WechatTimes.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ProgressManager.hideLoading();
								}
							});
						}
					});

		} catch (Exception e) {
			ProgressManager.hideLoading();
			Toast.makeText(WechatTimes.this, R.string.share_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	void shareWechat() {
		share(false);
	}

	void shareWechatMoments() {
		share(true);
	}

	/**
	 * Captures the decor view through its drawing cache and crops off the status bar. The copy
	 * starts at y = statusBarHeight and is screenHeight − statusBarHeight tall. Example: a 1280
	 * screen with a 50 bar gives a 1230-tall bitmap. The cache is destroyed only after the crop is
	 * taken.
	 */
	Bitmap shot() {
		View currentView = getWindow().getDecorView();
		currentView.setDrawingCacheEnabled(true);
		currentView.buildDrawingCache();
		Bitmap screenBitmap = currentView.getDrawingCache();
		int statusBarHeight = UIManager.get().getStatusBarHeight();
		Bitmap bmp = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight,
				UIManager.get().getScreenWidth(),
				UIManager.get().getScreenHeight() - statusBarHeight);
		currentView.destroyDrawingCache();
		return bmp;
	}

	/**
	 * Index 0 calls shareWechat and any other index calls shareWechatMoments, so
	 * R.array.share_wechat_items must keep that order.
	 */
	void showShareDialog() {
		final String[] items = getResources().getStringArray(
				R.array.share_wechat_items);
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(R.string.share)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0)
							shareWechat();
						else
							shareWechatMoments();
					}
				}).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}
}
