/*
 * Saves a bitmap as a PNG under cache_pics on external storage, replacing any earlier file for the
 * same URL.
 */
package com.calnonor.intelligent.communit.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Keeps downloaded pictures on external storage, one file per URL (named by its MD5). */
public class LocalCacheUtils {
	public void setBitmapToLocal(String url, Bitmap bitmap) {
		// Nothing is written for a null bitmap or an empty URL. Write failures are only printed,
		// so callers cannot tell whether the file exists.
		if (bitmap == null || url == null || url.length() == 0) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "cache_pics");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, MD5Utils.encryption(url)));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
