/*
 * Keeps process-wide caches: bitmaps behind soft references, ETags and string-keyed Boolean flags
 * in memory only, image names in memory and as files, and JSON only as files in the temp folder.
 * Each file is named prefix_key.tmp with '-' stored as '#'. init reloads the image-name files into
 * memory, and clearCache deletes the files and drops every map.
 */
package net.tr.wxtheme.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import net.tr.wxtheme.common.Env;

public class Cache {
	public static String TAG = "Cache";
	/**
	 * Values are SoftReference wrappers, so a bitmap can be reclaimed under memory pressure and a
	 * later read then returns null.
	 */
	private static Map imageCache = new HashMap();
	private static Map etagCache = new HashMap();
	private static Map imageNameCache = new HashMap();
	static Map subCache = new HashMap();

	public Cache() {
	}

	/**
	 * Does nothing without an SD card, so the maps then survive too; only plain files directly in
	 * the temp folder are deleted, not subfolders.
	 */
	public static void clearCache() {
		if (Env.get().hasSDCard()) {
			File[] files = (new File(Env.get().getTempFolder())).listFiles();
			int count = files == null ? 0 : files.length;

			for(int i = 0; i < count; ++i) {
				File f = files[i];
				if (f.isFile()) {
					f.delete();
				}
			}

			// Fresh maps replace the old ones, and System.gc() asks the VM to collect the dropped
			// bitmaps.
			imageCache = new HashMap();
			etagCache = new HashMap();
			imageNameCache = new HashMap();
			subCache = new HashMap();
			System.gc();
		}

	}

	public static String getEtagCacheValue(Integer key) {
		return (String)etagCache.get(key);
	}

	public static Bitmap getImageCacheValue(Integer key) {
		Bitmap result = null;

		try {
			// Null comes back both for a missing entry and for a cleared referent; a wrongly typed
			// value makes the cast throw, and the entry is then set to null.
			SoftReference sr = (SoftReference)imageCache.get(key);
			if(sr != null && sr.get() != null) {
				result = (Bitmap)sr.get();
			}
		} catch (Exception ex) {
			imageCache.put(key, null);
		}

		return result;
	}

	public static String getImageNameCacheValue(Integer key) {
		String result = null;

		try {
			result = (String)imageNameCache.get(key);
		} catch (Exception ex) {
			imageNameCache.put(key, null);
		}

		return result;
	}

	/**
	 * Reads from disk on every call because JSON is never held in memory; a missing file or any
	 * exception yields null.
	 */
	public static String getJsonCacheValue(Integer key) {
		String result = null;

		try {
			result = readCacheFromFile("json", key);
		} catch (Exception ex) {
		}

		return result;
	}

	public static Boolean getSubCacheValue(String key) {
		Boolean result = null;

		try {
			result = (Boolean)subCache.get(key);
		} catch (Exception ex) {
			subCache.put(key, null);
		}

		return result;
	}

	/**
	 * Reverses the file naming: imageName_#5.tmp becomes imageName_-5, which splits on '_' into
	 * two parts, and -5 becomes the key. A non-numeric second part makes parseInt throw out of
	 * init.
	 */
	public static void init() {
		if (Env.get().hasSDCard()) {
			File[] files = FileUtil.getAllFiles(Env.get().getTempFolder());
			if (files != null && files.length > 0) {
				int count = files.length;

				for (int i = 0; i < count; ++i) {
					File f = files[i];
					String key = f.getName().replace("#", "-").replace(".tmp", "");
					if (key.startsWith("imageName")) {
						String[] ar = key.split("_");
						if (ar.length == 2 && ar[1] != null) {
							imageNameCache.put(Integer.parseInt(ar[1]), FileUtil.readFile(f));
						}
					}
				}
			}
		}

	}

	public static void putEtagCache(Integer key, String ETag) {
		etagCache.put(key, ETag);
	}

	public static void putImageCache(Integer key, Bitmap value) {
		imageCache.put(key, new SoftReference(value));
	}

	public static void putImageNameCache(Integer key, String value) {
		imageNameCache.put(key, value);
		saveCacheToFile("imageName", "" + key, value);
	}

	public static void putJsonCache(Integer key, String value) {
		saveCacheToFile("json", "" + key, value);
	}

	public static void putSubCache(String key, Boolean value) {
		subCache.put(key, value);
	}

	private static String readCacheFromFile(String prefix, Integer key) {
		String result = null;
		String fileName = prefix + "_" + key + ".tmp";
		// Matches the naming in saveCacheToFile, so key -7 finds json_#7.tmp.
		if (fileName.indexOf("-") > -1) {
			fileName = fileName.replace("-", "#");
		}

		File file = new File(Env.get().getTempFolder() + "/" + fileName);
		if (file.exists()) {
			result = FileUtil.readFile(file);
		}

		return result;
	}

	private static void saveCacheToFile(String prefix, String key, String content) {
		// Nothing is persisted without an SD card or when the key or content is null.
		if (Env.get().hasSDCard() && key != null && content != null) {
			String fileName = prefix + "_" + key + ".tmp";
			if (fileName.indexOf("-") > -1) {
				fileName = fileName.replace("-", "#");
			}

			File pathObj = new File(Env.get().getTempFolder());
			if (!pathObj.exists()) {
				pathObj.mkdirs();
			}

			FileUtil.writeFile(Env.get().getTempFolder() + "/" + fileName, content.getBytes());
		}

	}
}
