/*
 * Writes error and debug lines to the Android log, all under the one tag commons.
 */
package com.jay.commons.log;

import android.util.Log;

/** Logging under one tag. */
public class Logger {
	private static final String TAG = "commons";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}

	public static void d(String msg, Throwable tr) {
		Log.d(TAG, msg, tr);
	}
}
