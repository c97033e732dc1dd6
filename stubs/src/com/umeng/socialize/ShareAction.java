/*
 * Stand-in for the Umeng social share SDK (share to WeChat; not served by any registry). Only the
 * members the app calls. There is no WeChat here: ShareAction.open() shows a plain share board
 * with the display list; picking a platform hands the share to the stand-in, which keeps it in
 * ShareAction.SENT and answers through the app's UMShareListener.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
	/** Every share handed over, oldest first. */
	public static final List<ShareAction> SENT = new ArrayList<ShareAction>();

	private final Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private UMShareListener[] listeners = new UMShareListener[0];
	public String targetUrl;
	public String text;
	public String title;
	public UMImage media;
	public SHARE_MEDIA platform;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		targetUrl = url;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		media = image;
		return this;
	}

	public ShareAction setListenerList(UMShareListener... listeners) {
		this.listeners = listeners;
		return this;
	}

	/** Shows the share board; the platform picked gets the share. */
	public void open() {
		String[] names = new String[displayList.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = displayList[i].toString();
		}
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(displayList[which]);
			}
		}).show();
	}

	private void share(SHARE_MEDIA to) {
		platform = to;
		boolean empty = targetUrl == null && text == null && media == null;
		if (!empty) {
			SENT.add(this);
		}
		for (UMShareListener l : listeners) {
			if (empty) {
				l.onError(to, new IllegalStateException("nothing to share"));
			} else {
				l.onResult(to);
			}
		}
	}
}
