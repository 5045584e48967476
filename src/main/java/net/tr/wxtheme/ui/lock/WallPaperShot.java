/*
 * Lets the user scroll a large image, then saves the visible part as the lock-screen wallpaper.
 * The image comes from a "url" extra, loaded through ImageManager, or from a "uri" extra, read
 * through MediaStore. initImage runs on a worker thread and scales the image so that one side
 * fills the screen, then shows it in a horizontal or a vertical scroll view and records which one
 * in orientation. The action-bar button calls shot, which crops the scrolled-to window on a worker
 * thread, saves it, hands it to LocusManager and deletes the previous file. Back on the main
 * thread through mHandler, it broadcasts the wallpapershot action and finishes half a second
 * later.
 */
package net.tr.wxtheme.ui.lock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.FileManager;
import net.tr.wxtheme.manager.ImageManager;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.manager.ProgressManager;
import net.tr.wxtheme.manager.UIManager;
import net.tr.wxtheme.ui.Base;

public class WallPaperShot extends Base implements OnClickListener {

	/**
	 * These are the values for orientation; its default 0 means no image is shown yet.
	 */
	static final int IMAGE_HORIZONTAL = 1;
	static final int IMAGE_VERTICAL = 2;
	int orientation;
	/**
	 * Bound to the main looper in onCreate; the worker threads post every view, toast and progress
	 * update through it.
	 */
	Handler mHandler;

	boolean isInit;

	/**
	 * The file name is the wallpaper folder plus the current milliseconds plus ".wp", joined by
	 * plain concatenation.
	 */
	String getImageName() {
		return FileManager.get().getWallpaperFolder() + System.currentTimeMillis() + ".wp";
	}

	HorizontalScrollView mHorizontalScrollView;
	ScrollView mScrollView;
	ImageView iv_horizontal, iv_scrollview;

	void horizontalShot() {

		// Runs on a worker thread and reads the bitmap that initImage put in iv_horizontal,
		// already scaled to the screen height minus the status bar.
		Bitmap source = ((BitmapDrawable) iv_horizontal.getDrawable())
				.getBitmap();
		int scrollX = mHorizontalScrollView.getScrollX();
		int screenWidth = UIManager.get().getScreenWidth();
		// Crop the visible part, clamped to what remains of the image
		if (screenWidth > (source.getWidth() - scrollX)) {
			// Example: for an image 2000 wide scrolled to 1500 on a 720-wide screen, 720 > 500, so
			// the crop width becomes 500.
			screenWidth = source.getWidth() - scrollX;
		}
		Bitmap output = Bitmap.createBitmap(source, scrollX, 0, screenWidth,
				source.getHeight(), null, true);

		String path = ImageManager.get().saveImage(output, getImageName());
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {

			// The old path is read before the new one is set so that its file can be deleted, and
			// this happens only after the new file is confirmed on disk.
			String oldLockScreen = LocusManager.get().getLocusWallPaper();
			LocusManager.get().setLocusWallPaper(path);

			if (!TextUtils.isEmpty(oldLockScreen)
					&& new File(oldLockScreen).exists()) {
				File old = new File(oldLockScreen);
				if (old.exists()) {
					old.delete();
				}
			}

			// The broadcast lets WallPaperShotReceiver close the catalog; this screen then
			// finishes after a 500 ms delay.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					ProgressManager.hideLoading();
					WallPaperShot.this.sendBroadcast(new Intent("net.tr.wxtheme.action.wallpapershot"));
					
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							WallPaperShot.this.finish();
							
						}
					}, 500);
				}
			});
		} else {
			// The save failed, because the path is empty or the file is missing, so the screen
			// stays open and a hint is shown.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					ProgressManager.hideLoading();
					Toast.makeText(WallPaperShot.this,
							R.string.shot_fail_hint, Toast.LENGTH_SHORT).show();
				}
			});

		}

	}

	void initImage(Bitmap source) {
		int bw = source.getWidth();
		int bh = source.getHeight();
		// Example: on a 1080x1920 screen with a 60 px status bar, th is 1860; a 2000x1000 image
		// has ratio 2 > 0.58, so it scrolls horizontally with scale 1860/1000 = 1.86.
		int th = UIManager.get().getScreenHeight() - UIManager.get().getStatusBarHeight();
		int tw = UIManager.get().getScreenWidth();
		// Images wider than the screen's aspect ratio scroll horizontally, others vertically
		boolean isHorizontal = (float) bw / bh > (float) tw / th ? true : false;
		if (isHorizontal) {
			float scale = (float) th / bh;
			final Bitmap temp = ImageManager.get().scaleImage(source, scale);
			// Posted because initImage runs off the main thread; orientation is set here together
			// with the view, so shot sees it only once the image is visible.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					orientation = IMAGE_HORIZONTAL;
					iv_horizontal.setImageBitmap(temp);
					mHorizontalScrollView.setVisibility(View.VISIBLE);
					ProgressManager.hideLoading();
				}
			});
		} else {
			// Example: a 1000x2000 image (ratio 0.5 < 0.58) is scaled by 1080/1000 = 1.08 to the
			// screen width.
			float scale = (float) tw / bw;
			final Bitmap temp = ImageManager.get().scaleImage(source, scale);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					orientation = IMAGE_VERTICAL;
					mScrollView.setVisibility(View.VISIBLE);
					iv_scrollview.setImageBitmap(temp);
					ProgressManager.hideLoading();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wallpapershot);
		mHandler = new Handler(Looper.getMainLooper());
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.HorizontalScrollView);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		iv_horizontal = (ImageView) findViewById(R.id.iv_horizontal);
		iv_scrollview = (ImageView) findViewById(R.id.iv_scrollview);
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

			initActionBarTitle(getString(R.string.wall_paper_shot));

			initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL,
					ENUM_TYPE.TYPE_NULL);
			initActionBarDisplayHomeAsUpEnabled(true);
			addActionBarButton(R.string.shot, this, false);

			// If both extras are present, both loads start, and whichever initImage post runs last
			// decides what is shown.
			String url = getIntent().getStringExtra("url");
			if (!TextUtils.isEmpty(url)) {
				initImageUrl(url);
			}

			Uri uri = getIntent().getParcelableExtra("uri"); 
			if(uri != null){
				initImageUri(uri);
			}

		}

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.ab_button) {
			shot();
		}

	}

	/**
	 * While orientation is still 0, the button does nothing; otherwise the loading dialog is shown
	 * here and hidden by a runnable posted from the worker.
	 */
	void shot() {
		if (orientation == IMAGE_HORIZONTAL) {
			ProgressManager.showLoading(this,	getString(R.string.shoting));
			new Thread() {
				public void run() {
					horizontalShot();
				}
			}.start();
		} else if(orientation == IMAGE_VERTICAL){
			ProgressManager.showLoading(this,	getString(R.string.shoting));
			new Thread() {
				public void run() {
					verticalShot();
				}
			}.start();
		}
	}
	
	void verticalShot(){
		
		Bitmap source = ((BitmapDrawable) iv_scrollview.getDrawable())
				.getBitmap();
		int scrollY = mScrollView.getScrollY();
		// Unlike initImage, this uses the full screen height without removing the status bar.
		int screenHeight = UIManager.get().getScreenHeight();
		// Crop the visible part, clamped to what remains of the image
		if (screenHeight > (source.getHeight() - scrollY)) {
			// Example: with a 3000-high image scrolled to 2000 and a 1920 screen, 1920 > 1000, so
			// the crop height becomes 1000.
			screenHeight = source.getHeight() - scrollY;
		}
		Bitmap output = Bitmap.createBitmap(source, 0 , scrollY, source.getWidth(), screenHeight, null, true); 
		
		String path = ImageManager.get().saveImage(output, getImageName());
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {

			String oldLockScreen = LocusManager.get().getLocusWallPaper();
			LocusManager.get().setLocusWallPaper(path);

			if (!TextUtils.isEmpty(oldLockScreen)
					&& new File(oldLockScreen).exists()) {
				File old = new File(oldLockScreen);
				if (old.exists()) {
					old.delete();
				}
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					ProgressManager.hideLoading();
					WallPaperShot.this.sendBroadcast(new Intent("net.tr.wxtheme.action.wallpapershot"));
					
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							WallPaperShot.this.finish();
							
						}
					}, 500);
				}
			});
		} else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					ProgressManager.hideLoading();
					Toast.makeText(WallPaperShot.this,
							R.string.shot_fail_hint, Toast.LENGTH_SHORT).show();
				}
			});

		}

	}
	

	/**
	 * An error only hides the loading dialog, with no message. A response with a null bitmap, such
	 * as the immediate callback before a download completes, is ignored, and the dialog stays up
	 * until a later callback.
	 */
	void initImageUrl(String url) {
		ProgressManager.showLoading(this, getString(R.string.wall_paper_loading));
		ImageManager.get().getImageBitmap(url, new ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressManager.hideLoading();
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				
				if(response != null && response.getBitmap() != null){
					final Bitmap bitmap = response.getBitmap();
					new Thread() {
						public void run() {
							initImage(bitmap);
						}
					}.start();
				}

			}

		});
	}
	
	@SuppressWarnings("deprecation")
	void initImageUri(Uri uri) {
		try {
			// The bitmap is decoded here on the main thread, and only the scaling moves to a
			// worker; on failure the exception is only printed.
			final Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
			new Thread() {
				public void run() {
					initImage(bitmap);
				}
			}.start();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
