/*
 * Gathers unrelated UI helpers. Only the double-tap guard keeps state, in the static lastClickTime
 * shared by every caller. The download blocks, and both dialogs use the translucent no-title
 * theme, with close handlers set on their views.
 */
package com.calnonor.intelligent.communit.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonor.intelligent.communit.MyApplication;
import com.calnonor.intelliproperty.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ViewUtils {
	private static long lastClickTime;

	/** Downloads a picture (blocking: call it off the UI thread); null for an empty url or on failure. */
	public static Bitmap getHttpBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			// A non-200 status returns null before any body is read; decodeStream also gives null
			// for data that is not an image.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Frees the bitmap's pixels; it can't be drawn afterwards. */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** A new bitmap: the given one turned by degrees clockwise. */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the source itself, for example at 0 degrees. The copy keeps the
		// result a separate bitmap, so recycling it never frees the input. At 90 degrees, a
		// 200x100 bitmap becomes 100x200.
		return rotated == bitmap ? bitmap.copy(bitmap.getConfig(), false) : rotated;
	}

	/** True when called again within 800 ms of the last call. */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		// Every call stores its time, even a fast one, so steady taps keep giving true. Example:
		// last call at 1000 ms and now 1500 gives 500 < 800, so true; a call at 2400 then gives
		// false.
		boolean fast = time - lastClickTime < 800;
		lastClickTime = time;
		return fast;
	}

	/**
	 * Tells the user how many coins a payment earned; a tap or its confirm button closes it. With finishOnClose the
	 * screen finishes when it closes.
	 */
	public static void createGiveDouDialog(final Activity activity, String num, final boolean finishOnClose) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		// Must come before any content is set, since a window feature cannot be requested after
		// that.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_give_dou, null);
		((TextView) view.findViewById(R.id.tv_give_dou_num)).setText(num);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		view.setOnClickListener(close);
		view.findViewById(R.id.confirm).setOnClickListener(close);
		dialog.setContentView(view);
		// Runs for any dismissal, back key included, so with finishOnClose the screen finishes
		// however the dialog closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (finishOnClose) {
					activity.finish();
				}
			}
		});
		dialog.show();
	}

	/** Asks whether to call tel; yes opens the dialer with it. */
	public static void createCallPhoneDialog(final Context context, final String tel) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
		// Example: a screenWidth of 1080 gives a dialog 720 px wide.
		layoutParams.width = MyApplication.screenWidth * 2 / 3;
		dialogLayout.setLayoutParams(layoutParams);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(R.string.call_phone);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(tel);
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button confirm = (Button) dialog.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_DIAL only fills the number into the dialer; the user still places the
				// call.
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
			}
		});
		dialog.show();
	}
}
