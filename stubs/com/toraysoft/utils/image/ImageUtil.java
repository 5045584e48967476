package com.toraysoft.utils.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Working replacement for the toraysoft image helpers. */
public final class ImageUtil {
	/** The file in the temp folder that startImageCut asks the picker to write the cut picture to. */
	public static final String CUT_FILE_NAME = "image_cut.jpg";

	private ImageUtil() {
	}

	/** The bitmap scaled by scale in both directions; filter smooths it. */
	public static Bitmap resizeBitmap(Bitmap bitmap, float scale, boolean filter) {
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), filter);
	}

	/** A new bitmap with top above bottom, as wide as the wider of the two. */
	public static Bitmap mergeImageUpDown(Bitmap top, Bitmap bottom) {
		Bitmap merged = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
				top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(merged);
		canvas.drawBitmap(top, 0, 0, null);
		canvas.drawBitmap(bottom, 0, top.getHeight(), null);
		return merged;
	}

	/** A new bitmap of bg's size with front drawn over its middle. */
	public static Bitmap mergeImageInMiddle(Bitmap bg, Bitmap front) {
		Bitmap merged = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(merged);
		canvas.drawBitmap(bg, 0, 0, null);
		canvas.drawBitmap(front, (bg.getWidth() - front.getWidth()) / 2f, (bg.getHeight() - front.getHeight()) / 2f, null);
		return merged;
	}

	/** Writes the bitmap to file in the given format (quality 100); false when it could not. */
	public static boolean saveImageBitmap2File(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(format, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Lets the user pick a picture and cut it to width x height. The fragment gets requestCode in
	 * onActivityResult; the cut picture is written to tempFolder/CUT_FILE_NAME.
	 */
	public static void startImageCut(Fragment fragment, int width, int height, int requestCode, String tempFolder) {
		new File(tempFolder).mkdirs();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFolder, CUT_FILE_NAME)));
		fragment.startActivityForResult(intent, requestCode);
	}
}
