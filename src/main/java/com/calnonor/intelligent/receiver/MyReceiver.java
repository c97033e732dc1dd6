/*
 * Routes JPush broadcasts: registration, custom-message and notification-received actions are only
 * printed, while a tapped notification opens a detail screen. The notification's JSON extra holds
 * a "category" code from "0" to "4" that picks the target activity and which id to forward. Each
 * target exposes a static instance, finished before relaunching.
 */
package com.calnonor.intelligent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calnonor.intelligent.communit.ComplainDetailActivity;
import com.calnonor.intelligent.communit.HomeCleanDetailActivity;
import com.calnonor.intelligent.communit.NoticeDetailActivity;
import com.calnonor.intelligent.communit.RepairDetailActivity;
import com.calnonor.intelligent.communit.WashCarOrderDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Branches on the broadcast action; only the notification-opened branch reaches any UI,
		// the other three just print.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

			System.out.println("JPushInterface.ACTION_REGISTRATION_ID");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			System.out.println("JPushInterface.ACTION_MESSAGE_RECEIVED");
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			System.out.println("JPushInterface.ACTION_NOTIFICATION_RECEIVED");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {

			System.out.println("JPushInterface.ACTION_NOTIFICATION_OPENED");
			// The extra arrives as a JSON string, which the parse below requires.
			String jsonString = intent.getExtras().getString(
					JPushInterface.EXTRA_EXTRA);
			System.out.println("JPushInterface.EXTRA_EXTRA = " + jsonString);

			try {
				JSONObject jsonobj = new JSONObject(jsonString);
				// getString throws JSONException when a key is absent, so a payload missing
				// "category" or its id jumps to the catch and opens nothing.
				String type = jsonobj.getString("category");
				// A category outside "0" to "4" matches no branch, so for example "5" parses fine
				// but starts nothing.
				if(type.equals("0")) {
					String nid = jsonobj.getString("newsid");

					// 消息详情
					if (NoticeDetailActivity.instance != null) {
						NoticeDetailActivity.instance.finish();
					}

					Intent mIntent = new Intent(context, NoticeDetailActivity.class);
					// A receiver's context is not an activity, so Android requires NEW_TASK to
					// start one from it.
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("newsid", nid);
					context.startActivity(mIntent);

				} else if(type.equals("1")) {
					String orderid = jsonobj.getString("orderid");

					// WashCarOrderDetailActivity.java
					if (WashCarOrderDetailActivity.instance != null) {
						WashCarOrderDetailActivity.instance.finish();
					}

					Intent mIntent = new Intent(context, WashCarOrderDetailActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("orderid", orderid);
					context.startActivity(mIntent);

				} else if(type.equals("2")) {
					String orderid = jsonobj.getString("orderid");

					// HomeCleanDetailActivity.java
					if (HomeCleanDetailActivity.instance != null) {
						HomeCleanDetailActivity.instance.finish();
					}

					Intent mIntent = new Intent(context, HomeCleanDetailActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("orderid", orderid);
					context.startActivity(mIntent);

				} else if(type.equals("3")) {
					String orderid = jsonobj.getString("orderid");

					// RepairDetailActivity.java
					if (RepairDetailActivity.instance != null) {
						RepairDetailActivity.instance.finish();
					}

					Intent mIntent = new Intent(context, RepairDetailActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The payload's "orderid" is forwarded here under "repairid", and under
					// "complainid" for complaints.
					mIntent.putExtra("repairid", orderid);
					context.startActivity(mIntent);

				} else if(type.equals("4")) {
					String orderid = jsonobj.getString("orderid");

					// ComplainDetailActivity.java
					if (ComplainDetailActivity.instance != null) {
						ComplainDetailActivity.instance.finish();
					}

					Intent mIntent = new Intent(context, ComplainDetailActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("complainid", orderid);
					context.startActivity(mIntent);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// Any other action reaching this receiver is logged at debug level and otherwise
			// ignored.
			Log.d("", "Unhandled intent - " + intent.getAction());
		}
	}
}
