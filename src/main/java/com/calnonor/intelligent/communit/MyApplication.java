package com.calnonor.intelligent.communit;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
	private static MyApplication instance;
	/** The screen's size in pixels, set before the first screen opens. */
	public static int screenWidth;
	public static int screenHeight;
	/** This device's push registration id. */
	public static String registrationID;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		JPushInterface.init(this);
		registrationID = JPushInterface.getRegistrationID(this);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
