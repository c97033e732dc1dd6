/*
 * Reads and replaces whole UTF-8 text files in the app's private storage; HttpHelper also uses
 * readAll to read response bodies.
 */
package com.calnonor.intelligent.communit.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用私有目录下的文本文件读写（UTF-8）
 */
public class FileUtils {

	/** Returns the file's text, or "" when the file is absent or cannot be read. */
	public static String read(Context context, String fileName) {
		try {
			// A missing file throws FileNotFoundException, which is an IOException, so it reads as
			// "".
			return readAll(context.openFileInput(fileName));
		} catch (IOException e) {
			return "";
		}
	}

	/** Reads the stream to its end as UTF-8 text, and closes it. */
	static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// Closes the stream even when reading fails, so callers never close it themselves.
			in.close();
		}
	}

	/** Replaces the file's text; returns false when it could not be written. */
	public static boolean write(Context context, String fileName, String content) {
		try {
			// MODE_PRIVATE replaces any earlier content instead of appending.
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
