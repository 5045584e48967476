/*
 * Offers two ways to pick the lock screen background, both open only to VIP users: a photo from
 * the device's images, or the app's wallpaper catalog. A picked photo's URI goes to WallPaperShot.
 * Non-VIP users get a dialog pointing to the Vip screen instead. A receiver registered for the
 * activity's lifetime listens for the wallpaper-shot broadcast. When the wallpaper switch is on
 * and the saved file exists, it updates the preview widget's background.
 */
package net.tr.wxtheme.ui.lock;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.File;

import net.tr.wxtheme.R;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.ui.Base;
import net.tr.wxtheme.ui.Vip;

public class LocusWallPaper extends Base implements OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the image picker's result.
	 */
	static final int REQUEST_CHOOSE_IMAGE = 10001;

	WallPaperShotReceiver mWallPaperShotReceiver;

	boolean isInit;

	View view_root;
	View view_album;
	View view_wallpaper;

	Locus mLocus;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored because data is only read on RESULT_OK, and a result without
		// a URI starts nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CHOOSE_IMAGE: {
				Uri uri = data.getData();

				if (uri != null) {
					Intent intent = new Intent();
					intent.setClass(this, WallPaperShot.class);
					intent.putExtra("uri", uri);
					startActivity(intent);
				}

				break;
			}

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.view_album) {
			if (!Env.get().isVip()) {
				showBuyVipDialog();
			} else {
				UmengManager.get().onEvent("TouchOpenLocusWallPaperPhoto");

				// Picks from the user's photos (the external media store), offered through a chooser.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(Intent.createChooser(intent,
						getString(R.string.wallpaper_select)), REQUEST_CHOOSE_IMAGE);
			}
		} else if (v.getId() == R.id.view_wallpaper) {
			if (!Env.get().isVip()) {
				showBuyVipDialog();
			} else {
				UmengManager.get().onEvent("TouchOpenLocusWallPaperLib");
				Intent intent = new Intent();
				intent.setClass(this, WallPaperCatalog.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lock_wallpaper);

		view_root = findViewById(R.id.view_root);
		view_album = findViewById(R.id.view_album);
		view_wallpaper = findViewById(R.id.view_wallpaper);

		mLocus = new Locus(this);
		mLocus.init(view_root);

		view_album.setOnClickListener(this);
		view_wallpaper.setOnClickListener(this);

		// Registered here and unregistered in onDestroy, so broadcasts only update the preview
		// while this activity exists.
		mWallPaperShotReceiver = new WallPaperShotReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.tr.wxtheme.action.wallpapershot");
		registerReceiver(mWallPaperShotReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mWallPaperShotReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Action bar setup happens once, on the first resume.
		if (!isInit) {
			isInit = true;

			initActionBarTitle(getString(R.string.set_wallpaper));
			initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL,
					ENUM_TYPE.TYPE_NULL);
			initActionBarDisplayHomeAsUpEnabled(true);
		}
	}
	
	void showBuyVipDialog() {
		String title = getString(R.string.good_vip);
		// The message is filled with the sum of the account balance and the coupon balance.
		String msg = getString(R.string.buy_vip_lock,
				Env.get().getBalance() + Env.get().getCouponBalance());
		String negativeButton = getString(R.string.button_cacel);
		String positiveButton = getString(R.string.button_vip);

		// The dialog is skipped while the activity is finishing, since its window may already be
		// going away.
		if (!isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(msg)
					.setNegativeButton(negativeButton, null)
					.setPositiveButton(positiveButton,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UmengManager.get().onEvent(
											"TouchLocusUpguardVip");
									Intent intent = new Intent();
									intent.setClass(LocusWallPaper.this,
											Vip.class);
									startActivity(intent);
								}
							}).create();
			// Tapping outside or the cancel button just closes the dialog; only the positive
			// button opens Vip.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	
	/**
	 * An inner class, so it can reach the enclosing activity's mLocus.
	 */
	class WallPaperShotReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("net.tr.wxtheme.action.wallpapershot".equals(intent.getAction())) {
				if (LocusManager.get().isLocusWallPaperSwitch()) {
					String path = LocusManager.get().getLocusWallPaper();

					// The stored path is checked as a file, then handed to the widget as a URI
					// parsed from the same string.
					File file = new File(path);
					if (file.exists()) {
						Uri uri = Uri.parse(path);
						mLocus.setLocusBackground(uri);
					}
				}
			}
		}
	}
}
