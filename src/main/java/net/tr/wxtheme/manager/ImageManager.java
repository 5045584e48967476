/*
 * Keeps one lazily built Volley ImageLoader whose memory cache is an LruCache bounded by bytes,
 * plus helpers that save a bitmap as JPEG and scale one. getImageBitmap goes through that loader,
 * so every fetch shares its cache and request queue. The scroll listener acts on a different
 * library's loader singleton, not on the Volley loader held here.
 */
package net.tr.wxtheme.manager;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.AbsListView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.tr.wxtheme.App;

/** Volley's image loader with a memory cache, and a few bitmap helpers. */
public class ImageManager {
	static ImageManager mImageManager;
	ImageLoader mImageLoader;

	private ImageManager() {
	}

	public static ImageManager get() {
		if (mImageManager == null) {
			mImageManager = new ImageManager();
		}
		return mImageManager;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			// The limit is 4 * 1024 * 1024 = 4194304, and sizeOf returns bytes, so the cache holds
			// about 4 MB of pixels. For example, a 720x1280 ARGB_8888 bitmap takes 3686400 bytes
			// and nearly fills it on its own.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
			mImageLoader = new ImageLoader(Volley.newRequestQueue(App.getApp()), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}

	public ImageLoader.ImageContainer getImageBitmap(String url, ImageLoader.ImageListener listener) {
		return getImageLoader().get(url, listener);
	}

	/** Writes the bitmap as JPEG; returns the path, or null when it could not be written. */
	public String saveImage(Bitmap bitmap, String path) {
		File file = new File(path);
		// Missing parent folders are created first. The result of mkdirs is ignored, so a failure
		// shows up as the stream's IOException and a null return.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) ? path : null;
		} catch (IOException e) {
			return null;
		}
	}

	public Bitmap scaleImage(Bitmap bitmap, float scale) {
		// Math.round keeps the nearest pixel count: 101 px at scale 0.5 becomes 51, because 50.5
		// rounds up. The true argument asks for filtering.
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/** Pauses Universal Image Loader while a list flings, so a fast scroll loads no images. */
	public static class OnLockLoadImageScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_FLING) {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().pause();
			} else {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().resume();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
}
