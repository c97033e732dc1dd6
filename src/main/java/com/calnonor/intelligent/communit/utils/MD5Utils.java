/*
 * Turns text into a fixed 32-character lowercase hex name; LocalCacheUtils uses it to name cached
 * files.
 */
package com.calnonor.intelligent.communit.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	/** The MD5 digest of the UTF-8 text as 32 lowercase hex digits; "" for null or "". */
	public static String encryption(String plainText) {
		if (plainText == null || plainText.length() == 0) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff makes the byte unsigned and %02x pads it: byte -1 gives ff and byte 10
				// gives 0a, so the 16 digest bytes always give 32 digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these wraps are not expected
			// to run.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
