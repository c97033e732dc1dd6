/*
 * Stand-in for the Umeng social share SDK (share to WeChat; not served by any registry). Only the
 * members the app calls. There is no WeChat here: ShareAction.open() shows a plain share board
 * with the display list; picking a platform answers the app's UMShareListener with onResult.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	/** The real SDK reads the share client's answer here; no other app answers the stand-in. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
