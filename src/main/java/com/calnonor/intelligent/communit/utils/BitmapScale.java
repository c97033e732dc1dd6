/*
 * Converts a bitmap to JPEG bytes, and decodes bytes back at a bounded size: it samples down by
 * powers of two to save memory, then scales exactly.
 */
package com.calnonor.intelligent.communit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapScale {

	/** The bitmap as JPEG bytes; null for a null bitmap. */
	public static byte[] readBitmap(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG keeps no transparency, so transparent pixels come back opaque.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** Decodes the picture, shrunk so that its longer side is at most size pixels; null if it can't. */
	public static Bitmap scaleImage(byte[] data, float size) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles the sample while one more halving still leaves the longer side at least size.
		// Example: 3000 px with size 1000 gives 1500, so the sample is 2; 750 stops the loop, and
		// 1500 px is then scaled to 1000.
		while (longer / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bmp == null) {
			return null;
		}
		float scale = size / Math.max(bmp.getWidth(), bmp.getHeight());
		// Never enlarges: a picture already within size is returned as decoded.
		if (scale >= 1) {
			return bmp;
		}
		return Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale), Math.round(bmp.getHeight() * scale), true);
	}
}
