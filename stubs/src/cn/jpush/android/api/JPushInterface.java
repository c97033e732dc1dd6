/*
 * Stand-in for the JPush Android SDK's JPushInterface (push service; not served by any registry).
 * Only the members the app calls. There is no push service here: the registration id is a local
 * one, made once per installation and kept in the app's preferences; a push arrives only as a
 * broadcast that someone sends with the actions and extra below.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String PREFS = "jpush_stand_in";

	/** Registers this installation: gives it its id. */
	public static void init(Context context) {
		getRegistrationID(context);
	}

	/** This installation's id: 19 hex digits, made on first use. */
	public static String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString("registrationID", "");
		if (id.length() == 0) {
			id = String.format("%019x", new Random().nextLong() & Long.MAX_VALUE);
			sp.edit().putString("registrationID", id).commit();
		}
		return id;
	}

	/** Usage statistics in the real SDK; nothing to count here. */
	public static void onResume(Context context) {
	}

	/**
	 * Empty too; in the real SDK this call closes the usage session that onResume opened.
	 */
	public static void onPause(Context context) {
	}
}
