/*
 * Stand-in for the Umeng social share SDK (share to WeChat; not served by any registry). Only the
 * members the app calls. There is no WeChat here: ShareAction.open() shows a plain share board
 * with the display list; picking a platform answers the app's UMShareListener with onResult.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈");

	private final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}

	/** The platform's name on the share board. */
	public String toString() {
		return label;
	}
}
