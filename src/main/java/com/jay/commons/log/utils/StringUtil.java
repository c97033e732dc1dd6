/*
 * isNotEmpty is the exact negation of isEmpty, so a whitespace-only string counts as empty for
 * both.
 */
package com.jay.commons.log.utils;

public class StringUtil {

	/** True for null or a string of only white space. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
