/*
 * Reads two app identity values: the JPush registration id, and the installed versionCode as text.
 */
package com.calnonor.intelligent.communit.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

public class PkgTools {

	/** This device's push registration id. */
	public static String getRegistrationID(Context context) {
		return JPushInterface.getRegistrationID(context);
	}

	/** The installed versionCode, as a decimal string ("0" when it cannot be read). */
	public static String getCurrentVersion(Context context) {
		try {
			// versionCode is an int turned into decimal text; for example, 12 gives "12".
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}
}
