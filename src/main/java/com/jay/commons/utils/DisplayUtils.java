/*
 * Converts between pixels and dp or sp using the screen density or the font-scaled density. Adding
 * 0.5 before the int cast rounds positive results to the nearest whole value.
 */
package com.jay.commons.utils;

import android.content.Context;

public class DisplayUtils {

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context content, float pxValus) {
		final float scale = content.getResources().getDisplayMetrics().density;
		// At density 2.0, 45 px gives 22.5 + 0.5 = 23.0, so the result is 23 dp.
		return (int) (pxValus / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context content, float dipValue) {
		final float scale = content.getResources().getDisplayMetrics().density;
		// At density 1.5, 10 dp gives 15.0 + 0.5, which truncates to 15 px.
		return (int) (dipValue * scale + 0.5f);
	}
	
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 SP
	 */
	public static int px2sp(Context content, float pxValus) {
		// scaledDensity includes the user's font-size setting, so sp results follow that setting.
		final float fontScale = content.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValus / fontScale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 SP 的单位 转成为 px(像素)
	 */
	public static int sp2px(Context content, float spValus) {
		final float fontScale = content.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValus * fontScale + 0.5f);
	}
}
