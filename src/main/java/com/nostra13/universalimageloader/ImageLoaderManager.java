/*
 * Shared front for Universal Image Loader. One options object, with memory cache, disk cache and
 * EXIF rotation, is built once and passed to every display and load, so all images cache the same
 * way. init must run before displayImage or loadImage, because the library's ImageLoader refuses
 * work until it has a configuration; App.onCreate makes that call.
 */
package com.nostra13.universalimageloader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * The app's wrapper over Universal Image Loader: one set of options (memory and disk cache,
 * EXIF orientation) for every image. App calls init once, with the image folder as disk cache.
 */
public class ImageLoaderManager {
	static ImageLoaderManager mImageLoaderManager;
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).build();

	private ImageLoaderManager() {
	}

	/**
	 * Not synchronized; it is used from the main thread.
	 */
	public static ImageLoaderManager get() {
		if (mImageLoaderManager == null) {
			mImageLoaderManager = new ImageLoaderManager();
		}
		return mImageLoaderManager;
	}

	public void init(Context context, String cacheFolder) {
		// Images are cached on disk in cacheFolder with no size limit; the app's cache dir is the
		// library's fallback folder when cacheFolder can't be used. The same options also become
		// the defaults for calls that pass none.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.diskCache(new UnlimitedDiskCache(new File(cacheFolder), context.getCacheDir()))
				.defaultDisplayImageOptions(options).build());
	}

	public void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public void loadImage(String url, ImageLoadingListener listener) {
		// Loads without a view, handing the bitmap or the failure to the listener.
		ImageLoader.getInstance().loadImage(url, options, listener);
	}
}
