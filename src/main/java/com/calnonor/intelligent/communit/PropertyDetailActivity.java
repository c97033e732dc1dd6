/*
 * Shows one property-fee bill from the values in the launching Intent's extras and lets the user
 * pay it with Alipay. initView parses and displays the fees, then picks a mode: a confirm-order
 * button (isBottomShow), a pay-existing-order button (state "0"), or a paid-receipt layout (state
 * "1"). The orderid field and feeTotalTV are shared by the click listeners, the server callback
 * and the handler. A pay result reaching the handler with a "9000" status triggers a follow-up
 * coin request whose reply either shows a gift dialog or closes the screen.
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
import android.widget.LinearLayout;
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
import com.calnonor.intelligent.communit.utils.ViewUtils;
import com.calnonor.intelliproperty.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class PropertyDetailActivity extends BaseActivity {
	private Bundle bundle;
	/**
	 * Read from the extras in initView; true means the unconfirmed-bill pay bar is shown.
	 */
	private boolean isBottomShow;
	private Context context;
	private SpManager sp;
	private TextView feeTotalTV;
	/**
	 * orderid is written in three places: from extras, from the confirm-order reply, and read by
	 * the pay-result handler when it requests coins; listid is only sent with the confirm-order
	 * request.
	 */
	private String orderid, listid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_detail);
		context = this;
		sp = SpManager.getInstance(context);
		showLeftButton();
		setTitleName(getResources().getString(R.string.property_detail));
		Intent intent = getIntent();
		bundle = intent.getExtras();
		initView();
	}

	/**
	 * All bill content depends on the extras; with none, the views keep their layout defaults and
	 * no pay listener is set.
	 */
	private void initView() {
		TextView totalPropertyTV = (TextView) findViewById(R.id.tv_total_property);
		TextView feeManageTV = (TextView) findViewById(R.id.tv_fee_manage);
		TextView feeLiftTV = (TextView) findViewById(R.id.tv_fee_lift);
		TextView feeGarbageTV = (TextView) findViewById(R.id.tv_fee_garbage);
		TextView totalParkingTV = (TextView) findViewById(R.id.tv_total_parking);
		TextView parkingNumTV = (TextView) findViewById(R.id.tv_parking_num);
		TextView feeCarTV = (TextView) findViewById(R.id.tv_fee_car);

		LinearLayout warmingLL = (LinearLayout) findViewById(R.id.ll_warming);
		TextView totalWarmingTV = (TextView) findViewById(R.id.tv_total_warming);
		TextView hotStandardTV = (TextView) findViewById(R.id.tv_hot_standard);
		TextView hotAreaTV = (TextView) findViewById(R.id.tv_hot_area);

		LinearLayout feeTotalLL = (LinearLayout) findViewById(R.id.ll_fee_total);
		feeTotalTV = (TextView) findViewById(R.id.tv_fee_total);
		TextView feePayTV = (TextView) findViewById(R.id.tv_fee_pay);

		LinearLayout feeDetailLL = (LinearLayout) findViewById(R.id.ll_fee_detail);

		if (bundle != null) {
			listid = bundle.getString("listid");
			// The four base fees must be present as numeric strings, since Float.valueOf throws on
			// null or non-numeric text.
			float feeManage = Float.valueOf(bundle.getString("feeManage"));
			float feeLift = Float.valueOf(bundle.getString("feeLift"));
			float feeGarbage = Float.valueOf(bundle.getString("feeGarbage"));
			float feeCar = Float.valueOf(bundle.getString("feeCar"));
			float feeHot = 0;
			// Heating fee is optional; a missing value leaves it at 0, which later hides the
			// heating section.
			if (bundle.getString("feeHot") != null) {
				feeHot = Float.valueOf(bundle.getString("feeHot"));
			}
			// Example: 100 + 20 + 10 + 50 + 0 gives 180, the single-month total.
			float totalfee = feeManage + feeLift + feeGarbage + feeCar + feeHot;

			isBottomShow = bundle.getBoolean("isBottomShow");

			// Property subtotal excludes parking and heating, e.g. 100 + 20 + 10 shows "¥130.00".
			totalPropertyTV.setText("¥"
					+ formatStr(feeManage + feeLift + feeGarbage));
			feeManageTV.setText(formatStr(feeManage));
			feeLiftTV.setText(formatStr(feeLift));
			feeGarbageTV.setText(formatStr(feeGarbage));
			totalParkingTV.setText("¥" + formatStr(feeCar));
			parkingNumTV.setText(sp.getParkingNum());
			feeCarTV.setText(formatStr(feeCar));
			if (feeHot == 0) {
				warmingLL.setVisibility(View.GONE);
			} else {
				totalWarmingTV.setText("¥" + formatStr(feeHot));
				hotStandardTV.setText("¥" + formatStr(feeHot));
				hotAreaTV.setText(sp.getAera());
			}
			// Confirm-order mode: paying first asks the server to create an order, then starts
			// Alipay with the returned order id.
			if (isBottomShow) {
				feeTotalTV.setText(formatStr(totalfee));
				feePayTV.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userName", sp.getUserName());
						map.put("roomid", sp.getRoomId());
						map.put("listid", listid);
						map.put("totalStr", feeTotalTV.getText().toString());
						// Bonus beans are the displayed total divided by 10 and truncated, e.g.
						// "123.45" gives 12.345 and sends "12".
						map.put(
								"weidou",
								String.valueOf((int) (Float.valueOf(feeTotalTV
										.getText().toString()) / 10)));
						List<NameValuePair> params = Parameters
								.getRequsetJson(
										NetConstants.BizCode_ConfirmOrderInfo,
										map);
						new NetManager()
								.httpPost(
										"http://203.0.113.10:8080/HomeService/dataService.html",
										null,
										params,
										null,
										new PropertyHttpCallback(
												PropertyDetailActivity.this,
												true) {

											@Override
											protected void onSuccessed(
													ResultData resultData) {
												super.onSuccessed(resultData);
												System.out.println(resultData
														.getResultCode());
												// Either success or the payment-commit error code
												// still goes on to pay, reading the order id from
												// the first result row.
												if (resultData.getResultCode()
														.equals(NetConstants.ResultCode_Successed)
														|| resultData
																.getResultCode()
																.equals(NetConstants.ResultCode_CommitPaymentError)) {
													orderid = resultData
															.getResultData()
															.get(0).get(
															"orderid");
													AlipayManager manager = new AlipayManager(
															PropertyDetailActivity.this,
															handler);
													manager.pay(
															orderid,
															"物业缴费",
															"物业",
															feeTotalTV
																	.getText()
																	.toString(),
															"http://203.0.113.10:8080/HomeService/Alipay/notify_url.jsp");
												}

											}

											@Override
											protected void onFailed(
													String resultCode,
													String msg) {
												super.onFailed(resultCode, msg);
											}

											@Override
											public void onFailure(String err) {
												super.onFailure(err);
											}

										});
					}
				});
			} else {
				feeTotalLL.setVisibility(View.GONE);
			}

			// Replaces any orderid with the extra, which is null when the caller sent none.
			orderid = bundle.getString("orderid");
			String state = bundle.getString("state");// 0标记待支付，1标记已支付
			String preStr=bundle.getString("prepaidm");
			// Defaults to one month when no prepaid count is given, so the total is unchanged.
			int prepaidm =1;//预缴月数
			if(preStr!=null){
			 prepaidm = Integer.valueOf(preStr);
			}
			// An existing order overrides the earlier pay-bar visibility; a state other than "0"
			// or "1" only shows the bar.
			if (orderid != null && state != null) {
				feeTotalLL.setVisibility(View.VISIBLE);
				// Example: 180 per month with prepaidm 3 gives 540, shown as "540.00".
				totalfee = totalfee * prepaidm;
				if (state.equals("0")) {
					feeTotalTV.setText(formatStr(totalfee));
					// Replaces any confirm-order listener set above, so this button pays the
					// existing order directly without a server round trip.
					feePayTV.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AlipayManager manager = new AlipayManager(
									PropertyDetailActivity.this, handler);
							manager.pay(orderid, "物业缴费", "物业", feeTotalTV
									.getText().toString(), "http://203.0.113.10:8080/HomeService/Alipay/notify_url.jsp");
						}
					});
				} else if (state.equals("1")) {
					// Paid receipt: hides the pay bar and shows the paid total with the multiplied
					// amount.
					feeTotalLL.setVisibility(View.GONE);
					feeDetailLL.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tv_pay_total))
							.setText(formatStr(totalfee));
					// The " * n" month labels appear only when more than one month was prepaid.
					if (prepaidm > 1) {
						TextView propertyMonthsTV = (TextView) findViewById(R.id.tv_months_property);
						propertyMonthsTV.setText(" * "
								+ bundle.getString("prepaidm"));
						TextView manageMonthsTV = (TextView) findViewById(R.id.tv_months_manage);
						manageMonthsTV.setText(" * "
								+ bundle.getString("prepaidm"));
						TextView warmingMonthsTV = (TextView) findViewById(R.id.tv_months_warming);
						warmingMonthsTV.setText(" * "
								+ bundle.getString("prepaidm"));
					}
					// Needs a "weidou" extra here; "0" hides both bean views, otherwise the count
					// is shown with a unit suffix.
					if (bundle.getString("weidou").equals("0")) {
						findViewById(R.id.tv_get_dou).setVisibility(View.GONE);
						findViewById(R.id.num_get_dou).setVisibility(View.GONE);
					} else {
						TextView douTV = (TextView) findViewById(R.id.num_get_dou);
						douTV.setText(bundle.getString("weidou") + "个");
					}
				}
			}
		}
	}

	/**
	 * Always two decimals, e.g. 12.5f gives "12.50" and 0f gives "0.00"; the pay code reads this
	 * text back as the amount.
	 */
	private String formatStr(float f) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(f).toString();

	}

	/**
	 * 自定义消息handler,显示支付结果
	 */
	protected Toast toast;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Only messages whose what equals R.id.msg_sdk_pay_flag are handled; msg.obj must be the
		// raw result string for PayResult.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.msg_sdk_pay_flag: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					toast = Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					// After a successful payment, reports the order id, type "WY" and the paid
					// amount to get coins for it.
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", sp.getUserId());
					map.put("orderid", orderid);
					map.put("paytype", "WY");
					map.put("paynum", feeTotalTV.getText().toString());
					List<NameValuePair> params = Parameters.getRequsetJson(
							NetConstants.BizCode_Get_Coin, map);
					NetManager netManager = new NetManager();
					netManager
							.httpPost(
									"http://203.0.113.10:8080/HomeService/dataService.html",
									null,
									params,
									null,
									new PropertyHttpCallback(
											PropertyDetailActivity.this, true) {
										@Override
										protected void onSuccessed(
												ResultData resultData) {
											if (resultData.getResultCode()
													.equals(NetConstants.ResultCode_Successed)) {
												// 赠送豆豆
												String coin = resultData
														.getResultData().get(0)
														.get("coinNum");
												// The coin count must be an integer string; a
												// positive count shows the gift dialog, zero or less
												// closes the screen.
												if (Integer.valueOf(coin) > 0) {
													ViewUtils
															.createGiveDouDialog(
																	PropertyDetailActivity.this,
																	coin, true);
												} else {
													finish();
												}
											}
										}
									});

				} else {
					// "8000" only shows a pending-confirmation toast; no request is sent and the
					// screen stays open.
					if (TextUtils.equals(resultStatus, "8000")) {
						toast = Toast.makeText(context, "支付结果确认中",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						toast = Toast.makeText(context, "支付失败",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					}
				}
			}
			default:
				break;
			}
		};
	};
}
