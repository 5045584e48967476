/*
 * onResume loads the image from the "url" extra once, through ImageManager, into a view that
 * PhotoViewAttacher makes zoomable. Tapping the button hides it and captures the window below the
 * status bar. It saves that capture with savePic and returns the result to the caller before the
 * activity closes.
 */
package net.tr.wxtheme.ui.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import com.toraysoft.widget.imageviewzoom.PhotoViewAttacher;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.ImageManager;
import net.tr.wxtheme.manager.UIManager;

/**
 * Shows a zoomable image from the "url" extra. The button captures the screen, writes it as a PNG
 * to a fixed path and returns that path in the "image" extra with RESULT_OK (RESULT_CANCELED when
 * it cannot be written).
 */
public class ShotOld extends Activity implements android.view.View.OnClickListener {

	ImageView iv_shot;
	ImageButton ibtn_shot;
	PhotoViewAttacher mAttacher;
	boolean isInit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shot);
		iv_shot = (ImageView) findViewById(R.id.iv_shot);
		ibtn_shot = (ImageButton) findViewById(R.id.ibtn_shot);
		mAttacher = new PhotoViewAttacher(iv_shot);
		mAttacher.setMinScale(1.1f);
		ibtn_shot.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads once per instance; later resumes keep the bitmap already shown.
		if (!isInit) {
			isInit = true;
			String url = getIntent().getStringExtra("url");
			ImageManager.get().getImageBitmap(url, new ImageLoader.ImageListener() {
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response != null && response.getBitmap() != null) {
						iv_shot.setImageBitmap(response.getBitmap());
					}
					
				}
				
				// On a failed load the view stays empty, and the button still captures whatever is
				// on screen.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the attacher that was created in onCreate.
		mAttacher.cleanup();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_shot: {
				// The button is hidden before the capture so it is not in the picture. The
				// activity finishes right after, so the button is never shown again.
				ibtn_shot.setVisibility(View.GONE);
				Bitmap shot = takeScreenShot(this);
				// The path is the same for every capture, so each save overwrites the previous
				// file.
				String path = Environment.getExternalStorageDirectory() + "/tmp.png";
				boolean saved = savePic(shot, path);
				Intent intent = new Intent();
				intent.putExtra("image", path);
				// A picture that could not be written comes back as cancelled.
				setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
				finish();
				break;
			}
		}
	}

	/** True only when the whole picture was written. */
	boolean savePic(Bitmap b, String strFileName) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				// For the lossless PNG format the quality argument 90 has no effect. The result
				// reflects whether compress succeeded.
				boolean saved = b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
				return saved;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		// The drawing cache holds the whole decor view, status bar included.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();
		// 1、状态栏高度
		int statusBarHeight = UIManager.get().getStatusBarHeight();
		// 2、获取屏幕长和高
		int width = UIManager.get().getScreenWidth();
		// The crop starts below the status bar. For example, a 1920-pixel-high screen with a
		// 50-pixel status bar gives a bitmap of rows 50 to 1919, 1870 rows high.
		int height = UIManager.get().getScreenHeight() - statusBarHeight;
		// 3、去掉状态栏并生成Bitmap
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height);
		// The cache is released only after the cropped bitmap has been made from it.
		view.destroyDrawingCache();
		return b;
	}
}
