/*
 * Stand-in for the Umeng social share SDK (share to WeChat; not served by any registry). Only the
 * members the app calls. There is no WeChat here: ShareAction.open() shows a plain share board
 * with the display list; picking a platform answers the app's UMShareListener with onResult.
 */
package com.umeng.socialize;

public class Config {
	/** Whether the SDK opens its own editor before sharing; the stand-in has none. */
	public static boolean OpenEditor = true;
}
