/*
 * Provides static, stateless helpers that turn a resource or a bitmap into a byte array and build
 * scaled thumbnails.
 */
package net.tr.wxtheme.wechat;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Byte and thumbnail helpers for the messages WechatManager sends to WeChat.
 */
class Util {

	/** The raw bytes of a resource, or null when it cannot be read. */
	static byte[] readFromRes(Context context, int resId) {
		// Reads in 8 KB chunks until read returns -1. An IOException, including one thrown by
		// close, makes the result null.
		try {
			InputStream in = context.getResources().openRawResource(resId);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Defaults to PNG, which ignores the quality of 100; the quality only matters for lossy
	 * formats such as JPEG.
	 */
	static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		return bmpToByteArray(bmp, needRecycle, Bitmap.CompressFormat.PNG);
	}

	static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(format, 100, out);
		// With needRecycle set, bmp is unusable once this returns.
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * The bitmap scaled to fit width x height; with crop it fills the size instead and the middle
	 * part is kept. Always a new bitmap, so the caller may recycle it.
	 */
	static Bitmap extractThumbNail(Bitmap bmp, int width, int height, boolean crop) {
		// For example, a 400x200 bitmap with a 100x100 target gives sx 0.25 and sy 0.5. Fitting
		// uses 0.25 and gives 100x50. Cropping uses 0.5 and gives 200x100, cut at x 50, y 0 to
		// 100x100.
		float sx = (float) width / bmp.getWidth(), sy = (float) height / bmp.getHeight();
		float scale = crop ? Math.max(sx, sy) : Math.min(sx, sy);
		// Math.max keeps a tiny result at least one pixel on each side.
		int w = Math.max(1, Math.round(bmp.getWidth() * scale)), h = Math.max(1, Math.round(bmp.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
		if (!crop || (w <= width && h <= height)) {
			// createScaledBitmap may return the same bitmap when the size is unchanged; copying
			// keeps the result a separate object.
			return scaled == bmp ? bmp.copy(bmp.getConfig(), false) : scaled;
		}
		return Bitmap.createBitmap(scaled, (w - Math.min(w, width)) / 2, (h - Math.min(h, height)) / 2,
				Math.min(w, width), Math.min(h, height));
	}
}
