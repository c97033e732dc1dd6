/*
 * Stand-in for the Umeng social share SDK (share to WeChat; not served by any registry). Only the
 * members the app calls. There is no WeChat here: ShareAction.open() shows a plain share board
 * with the display list; picking a platform answers the app's UMShareListener with onResult.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);

	void onCancel(SHARE_MEDIA platform);
}
