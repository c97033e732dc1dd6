/*
 * Shows the summary of a cleaning order and starts payment for it. onCreate hands the intent
 * extras to initView. initView reads the service hours, prices and start time, works out the coin
 * discount and the amount to pay, fills the labels and wires the confirm button to submiitOrder.
 * submiitOrder posts the order. On success it keeps the returned orderid and starts payment
 * through AlipayManager with actualPrice, passing in handler. handler reads the payment result: on
 * success it opens PaySuccessActivity and closes this screen and the appointment screen. The
 * fields set in initView are what submiitOrder and handler read, so initView must run first.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.AlipayManager;
import com.alipay.sdk.pay.PayResult;
import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class OrderConfirmActivity extends BaseActivity {

	private Context context;
	/**
	 * Length of the service in hours, as passed in the extras.
	 */
	private float serviceTime;
	private float servicePrice;
	private float devicePrice;
	/**
	 * Order price minus the coin discount; this is the amount sent for payment.
	 */
	private float actualPrice;
	private SpManager sp;
	private String orderid;
	/**
	 * Label for clean type ids 1 to 4; any other id leaves it null. It is passed on as the success
	 * screen title.
	 */
	private String cleanType;
	/**
	 * Number of coins spent on this order, sent as "weidou".
	 */
	private int coinsNum;
	/**
	 * Service start as epoch milliseconds.
	 */
	private long startTime;
	protected Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_order_confirm);
		context = this;
		sp = SpManager.getInstance(context);
		showLeftButton();
		setTitleName(getResources().getString(R.string.order_confirm));
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras no labels are filled and the confirm button gets no listener.
		if (bundle != null) {
			initView(bundle);
		}
	}

	protected void submiitOrder() {

		Map<String, String> map = new HashMap<String, String>();

		map.put("userid", sp.getUserId());
		map.put("username", sp.getUserName());
		map.put("clean_typeid", sp.getCleanTypeId());
		map.put("clean_time", String.valueOf(serviceTime));
		map.put("clean_price", String.valueOf(servicePrice));
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		map.put("time_info", simpleDateFormat.format(new Date(startTime)));
		map.put("cleaner", "");
		// use_device is "1" whenever a device charge was added to the order.
		if ((int) devicePrice == 0) {
			map.put("use_device", "0");
		} else {
			map.put("use_device", "1");
		}
		map.put("contact", sp.getOwnerName());
		map.put("tel", sp.getUserName());
		// Building and home numbers are joined with no separator, the same way as the address
		// label in initView.
		map.put("houseinfo", sp.getBuildNum() + sp.getHomenum());
		map.put("weidou", String.valueOf(coinsNum));
		List<NameValuePair> params = Parameters
				.getRequsetJson(NetConstants.BizCode_SaveCleaningOrderInfo, map);
		NetManager manger = new NetManager();
		String url = "http://203.0.113.10:8080/HomeService/dataService.html";
		manger.httpPost(url, null, params, null, new PropertyHttpCallback(this,
				true) {

			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
					// The first result row carries the new order id, which handler forwards to the
					// success screen.
					Map<String, String> map = resultData.getResultData().get(0);
					orderid = map.get("orderid");
					AlipayManager alipayManager = new AlipayManager(
							OrderConfirmActivity.this, handler);
					// String.valueOf gives the float's plain text, not the two-decimal label.
					// Example: 45f is sent as "45.0".
					String payMoney = String.valueOf(actualPrice);
					alipayManager
							.pay(orderid, "保洁服务", "保洁", payMoney,
									"http://203.0.113.10:8080/HomeService/Alipay/notify_clean.jsp");
					System.out.println("=========order-----------------" + orderid);

				}

			}

			@Override
			protected void onFailed(String resultCode, String msg) {
				super.onFailed(resultCode, msg);
			}

			@Override
			public void onFailure(String err) {
				super.onFailure(err);
			}

		});

	}

	@SuppressLint("SimpleDateFormat")
	private void initView(Bundle bundle) {
		float useCoins;
		TextView typeTV = (TextView) findViewById(R.id.service_type_tv);
		TextView addrTV = (TextView) findViewById(R.id.service_addr_tv);
		TextView timeTV = (TextView) findViewById(R.id.service_time_tv);
		TextView serviceTV = (TextView) findViewById(R.id.order_price_tv);
		TextView cleanTimeTV = (TextView) findViewById(R.id.tv_clean_hour); // 时长
		TextView cleanPriceTV = (TextView) findViewById(R.id.clean_price_tv);
		TextView devicePriceTV = (TextView) findViewById(R.id.device_price_tv);
		TextView offsetCoinsTV = (TextView) findViewById(R.id.offset_price_tv);
		TextView actulPayTV = (TextView) findViewById(R.id.actual_price_tv);
		String typestr = getResources().getString(R.string.homeclean_title);
		// Ids 1 to 4 add "/label" to the type text; any other id shows only the home-clean title.
		if (sp.getCleanTypeId().equals("1")) {
			cleanType = getResources().getString(R.string.daily_clean);
			typestr += "/" + cleanType;
		} else if (sp.getCleanTypeId().equals("2")) {
			cleanType = getResources().getString(R.string.depth_clean);
			typestr += "/" + cleanType;
		} else if (sp.getCleanTypeId().equals("3")) {
			cleanType = getResources().getString(R.string.glass_clean);
			typestr += "/" + cleanType;
		} else if (sp.getCleanTypeId().equals("4")) {
			cleanType = getResources().getString(R.string.newhome_clean);
			typestr += "/" + cleanType;
		}
		String addr = getResources().getString(R.string.community_name);
		addr += sp.getBuildNum() + sp.getHomenum();

		DecimalFormat df = new DecimalFormat("#0.00");
		serviceTime = bundle.getFloat("serviceTime");
		servicePrice = bundle.getFloat("servicePrice");
		startTime = bundle.getLong("startTime");
		// The device price arrives as an int extra, so it is always a whole amount.
		devicePrice = bundle.getInt("devicePrice");
		final float orderPrice = servicePrice + devicePrice;
		// Hours become milliseconds. Example: 2.5 hours adds 9,000,000 ms to startTime.
		long endTime = startTime + (long) (serviceTime * 60 * 60 * 1000);
		Date startDate = new Date(startTime);
		Date endDate = new Date(endTime);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd(EEEE)HH:mm");
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");
		// The time shows the full start date with weekday, then only the end time, e.g.
		// "yyyy-MM-dd(weekday)09:00-11:30".
		String dateStr = simpleDateFormat.format(startDate) + "-"
				+ simpleDateFormat2.format(endDate);
		// Each coin is worth 0.1; coins may cover at most half of the order price
		useCoins = (float) (Integer.valueOf(sp.getCoin()) * 0.1);
		// Example: with 100 coins and an order of 50, the coins are worth 10.0, which is within
		// the cap of 25, so all 100 coins are used and 40.0 is due. With 300 coins (30.0) the
		// discount is capped at 25 and coinsNum becomes half the price divided by 0.1, truncated.
		if (useCoins > orderPrice / 2) {
			useCoins = orderPrice / 2;
			coinsNum = (int) (orderPrice / 2 / 0.1);
		} else {
			coinsNum = Integer.valueOf(sp.getCoin());
		}
		actualPrice = orderPrice - useCoins;
		typeTV.setText(typestr);
		addrTV.setText(addr);
		timeTV.setText(dateStr);
		// "#0.00" always shows two decimals with at least one integer digit. Example: 45 becomes
		// "45.00" and 0.5 becomes "0.50".
		serviceTV.setText("\u00a5" + df.format(orderPrice));
		cleanTimeTV.setText(String.valueOf(serviceTime));
		if (servicePrice == 0) {
			cleanPriceTV.setText("\u00a50.00");
		} else {
			cleanPriceTV.setText("\u00a5" + df.format(servicePrice));
		}
		if (devicePrice == 0) {
			devicePriceTV.setText("\u00a50.00");
		} else {
			devicePriceTV.setText("\u00a5" + df.format(devicePrice));
		}
		if (useCoins == 0) {
			offsetCoinsTV.setText("-\u00a50.00");
		} else {
			offsetCoinsTV.setText("-\u00a5" + df.format(useCoins));
		}
		if (actualPrice == 0) {
			actulPayTV.setText("0.00");
		} else {
			// The amount to pay is shown without the currency sign, unlike the other price labels.
			actulPayTV.setText("" + df.format(actualPrice));
		}
		findViewById(R.id.btn_confirm_pay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						submiitOrder();

					}
				});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			// Only messages tagged with msg_sdk_pay_flag are handled; all others are ignored.
			if (msg.what == R.id.msg_sdk_pay_flag) {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					toast = Toast.makeText(context, "支付成功",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					Intent intent = new Intent(context,
							PaySuccessActivity.class);
					intent.putExtra("orderType", cleanType);
					intent.putExtra("orderid", orderid);
					intent.putExtra("paytype", "BJ");
					startActivity(intent);
					// Also closes the appointment screen through its static instance, if one
					// exists.
					if (AppointmentActivity.instance != null) {
						AppointmentActivity.instance.finish();
					}
					finish();
				} else {
					// A pending result only shows a notice and leaves this screen open, so the
					// user can try again.
					if (TextUtils.equals(resultStatus, "8000")) {
						toast = Toast.makeText(context, "支付结果确认中",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					} else {
						// 其他值判断为支付失败
						toast = Toast.makeText(context, "支付失败",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					}
				}
			}
		}
	};

}
