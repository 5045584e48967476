package net.tr.wxtheme.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	/**
	 * Load images from storage
	 *
	 * @param filePath the file path
	 * @return the bitmap from file
	 */
	public static Bitmap getBitmapFromFile(String filePath) {
		Bitmap image = null;
		File file = new File(filePath);
		// Returns null when the file is missing or BitmapFactory cannot decode it.
		if(file.exists()) {
			try {
				image = BitmapFactory.decodeFile(filePath);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return image;
	}

	/**
	 * Save a image to storage
	 *
	 * @param path   the path to save file
	 * @param name     the name of file
	 * @param image    the image to be save
	 */
	public static void saveBitmapToFile(String path, String name, Bitmap image) {
		File dir = new File(path);
		if(!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dir, name);
		// Deleted first so that createNewFile succeeds. If creation still fails, nothing is
		// written.
		if(file.exists()) {
			file.delete();
		}

		try {
			if(file.createNewFile()) {
				FileOutputStream out = new FileOutputStream(file);
				try {
					// PNG is lossless, so the quality argument has no effect.
					image.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
