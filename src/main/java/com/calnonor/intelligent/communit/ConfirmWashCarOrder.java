/*
 * Shows the price breakdown of a car-wash order passed in through the launching Intent and starts
 * an Alipay payment for it. The buy button builds an AlipayManager around this activity's handler.
 * The handler parses the returned string into a PayResult and chooses between the success screen,
 * a pending notice and a failure notice.
 */
package com.calnonor.intelligent.communit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.AlipayManager;
import com.alipay.sdk.pay.PayResult;
import com.calnonor.intelliproperty.R;

import java.text.DecimalFormat;

public class ConfirmWashCarOrder extends BaseActivity {
	private Context context;
	/**
	 * Passed to the success screen as its orderType extra.
	 */
	private static final String orderType = "预约洗车";
	private float totalPrice;// 总价，也是实际支付，总价，这里只支付现金
	private float carWashPrice;// 洗车费用
	private float coinReplacePrice;// 代币折抵
	private String orderid;// 订单编号

	private Button btnByeNow;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_wash_car_order);
		context = this;
		showLeftButton();
		setTitleName("确认订单");

		TextView tvOrderTotal = (TextView) findViewById(R.id.tv_order_total);
		TextView tvWashPrice = (TextView) findViewById(R.id.tv_wash_price);
		TextView tvCoinReplace = (TextView) findViewById(R.id.tv_coin_replace);
		TextView tvFinalPayment = (TextView) findViewById(R.id.tv_unit_price);

		btnByeNow = (Button) findViewById(R.id.btn_buy_now);

		Intent intent = getIntent();
		// "#0.00" always prints two decimals and at least one integer digit: 8.5 becomes "8.50"
		// and 0 becomes "0.00".
		DecimalFormat df = new DecimalFormat("#0.00");

		orderid = intent.getStringExtra("orderid");
		// Missing price extras default to 0, so every amount then shows as 0.00.
		totalPrice = intent.getFloatExtra("actualPrice", 0);
		carWashPrice = intent.getFloatExtra("price", 0);
		coinReplacePrice = intent.getFloatExtra("coinReplacePrice", 0);

		tvOrderTotal.setText(df.format(totalPrice));
		tvWashPrice.setText(df.format(carWashPrice));
		// Both branches print "0.00" for zero, because df.format(0) gives the same text.
		if (coinReplacePrice == 0) {
			tvCoinReplace.setText("0.00");
		} else {
			tvCoinReplace.setText(df.format(coinReplacePrice) );
		}
		// The amount actually paid is actualPrice, the same value shown as the total; the wash
		// price and coin discount are shown for information only.
		tvFinalPayment.setText(df.format(totalPrice));
		btnByeNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlipayManager alipayManager = new AlipayManager(
						ConfirmWashCarOrder.this, handler);
				// The amount is sent as String.valueOf(float), not through df: 25f is sent as
				// "25.0".
				alipayManager.pay(orderid, "上门洗车", "洗车",
						String.valueOf(totalPrice),
						"http://203.0.113.10:8080/HomeService/Alipay/notify_carWashing.jsp");// 调用第三方支付程序,orderid，订单号，name为洗车,
			}
		});
	}

	/**
	 * Created as a field, so it exists before onCreate hands it to AlipayManager; messages whose
	 * what is not msg_sdk_pay_flag are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == R.id.msg_sdk_pay_flag) {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				@SuppressWarnings("unused")
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				System.out.println("================(String) msg.obj============================="
						+ msg.obj);
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知
					toast = Toast
							.makeText(context, "支付成功", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					Intent intent = new Intent(context,
							WashCarPaySuccessActivity.class);
					intent.putExtra("orderid", orderid);
					intent.putExtra("orderType", orderType);
					intent.putExtra("arrangeMessage",
							getResources().getString(R.string.arrange_message));
					startActivity(intent);
					// Finishing means Back from the success screen does not return to this payment
					// screen.
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知
					toast = Toast.makeText(context, "支付结果确认中",
							Toast.LENGTH_SHORT);
					// The pending and failure branches keep this screen open, so the buy button
					// can be pressed again.
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知
					toast = Toast
							.makeText(context, "支付失败", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	};

}
