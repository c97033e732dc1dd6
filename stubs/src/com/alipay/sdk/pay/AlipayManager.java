/*
 * Stand-in for the Alipay payment SDK wrapper (com.alipay.sdk.pay.AlipayManager around the SDK's PayTask), which
 * can't be had here. It answers unpaid (resultStatus 4000) unless a test's own call sets it paid with setPaid(true).
 * When set, it does what Alipay would: posts the payment notice form (out_trade_no, trade_status TRADE_SUCCESS,
 * total_fee ...) to the notify URL it was given, then answers 9000. The answer reaches the caller's Handler as
 * Message{what = R.id.msg_sdk_pay_flag, obj = "resultStatus={..};result={..};memo={..}"}.
 */
package com.alipay.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.calnonor.intelliproperty.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AlipayManager {
	private static volatile boolean paid;

	private final Handler handler;

	public AlipayManager(Activity activity, Handler handler) {
		this.handler = handler;
	}

	/** Only a test's own call may set the payment paid; it stays unpaid otherwise. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void pay(final String orderId, final String subject, final String body, final String amount,
			final String notifyUrl) {
		new Thread(new Runnable() {
			public void run() {
				String result;
				if (paid) {
					String tradeNo = String.valueOf(System.currentTimeMillis());
					// Alipay's own notice also carries sign and sign_type, which this form lacks.
					// Alipay also resends the notice until the server answers success; here it is
					// posted once and the answer is ignored.
					notifyServer(notifyUrl, "out_trade_no=" + encode(orderId) + "&trade_no=" + tradeNo
							+ "&trade_status=TRADE_SUCCESS&total_fee=" + encode(amount) + "&subject=" + encode(subject)
							+ "&body=" + encode(body));
					result = "resultStatus={9000};result={out_trade_no=\"" + orderId + "\"&total_fee=\"" + amount
							+ "\"&success=\"true\"};memo={}";
				} else {
					result = "resultStatus={4000};result={};memo={unpaid}";
				}
				Message msg = new Message();
				msg.what = R.id.msg_sdk_pay_flag;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private static void notifyServer(String notifyUrl, String form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
