/*
 * Shows one home-cleaning order, chosen by the "orderid" intent extra, and offers the actions its
 * server-side state allows. Every onResume posts a detail request. The first row of the reply goes
 * to judgeOrderState, which sets up the buttons, the four step icons and the three connector
 * images for one of eight state codes, and then to setData, which fills the text fields. Buttons
 * lead to paying through AlipayManager (the result comes back on handler), confirming completion
 * (two chained posts and a reload), cancelling (one post whose reply rewrites the bottom bar),
 * evaluating, or ordering again.
 */
package com.calnonor.intelligent.communit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.AlipayManager;
import com.alipay.sdk.pay.PayResult;
import com.jay.commons.net.NetManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.URLDecodeUtils;
import com.calnonor.intelligent.communit.utils.ViewUtils;
import com.calnonor.intelliproperty.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCleanDetailActivity extends BaseActivity implements OnClickListener{

	private ImageView ivPg1;
	private ImageView ivPg2;
	private ImageView ivPg3;
	private ImageView ivCommitOrder;
	private ImageView ivArrange;
	private ImageView ivService;
	private ImageView ivFinish;
	private TextView tvAunty;
	private TextView tvAuntyName;
	private TextView tvAuntyTel;
	private TextView tvStatus;
	private TextView tvOwner;
	private TextView tvOwnerPhone;
	private TextView tvType;
	private TextView tvTime;
	private TextView tvLocation;
	private TextView tvPrice;
	private TextView tvCoin;
	private TextView tvFinalPay;
	private TextView tvGiveCoin;
	private LinearLayout llAunty;
	private LinearLayout llAuntyTel;
	private RelativeLayout rlBottom;
	private LinearLayout llGiveCoin;
	
	private Button btnByeAgain;//再来一单按钮
	private Button btnConfirmFinish;//确认完成
	private Button btnEvaluate;//评价按钮
	private Button btnContinuePay;//继续支付
	private Button btnLcancle;//支付前的取消订单
	private Button btnRcancle;//支付后的取消订单
	/**
	 * Set to the newest created instance in onCreate; this class never clears it.
	 */
	public static Activity instance = null;
	/**
	 * cleaner, clean_type and time_info are filled by setData from the latest detail reply and
	 * passed on to the evaluate screen; they stay null until the first reply arrives.
	 */
	private String cleaner;
	private String clean_type;
	private String time_info;
	private SpManager spManager;
	/**
	 * Read once in onCreate; together with orderid it identifies the order in the detail and
	 * cancel requests.
	 */
	private String userId;
	private String orderid;
	private static final String all_order = null;
	/**
	 * The state codes are compared by string equality with the "state" value in judgeOrderState; a
	 * value that matches none of them leaves the screen untouched.
	 */
	private static final String submit_order = "1";//提交订单
	private static final String pay_order = "2";//支付成功
	private static final String finish_order = "3";//服务完成
	private static final String evaluate_order = "4";//已评价
	private static final String arrange_order = "5";//分派成功
	private static final String cancle_order = "-1";//已取消
	private static final String refounding = "-2";//退款中
	private static final String refounded = "-3";//已退款
	private String isRefund;//是否退款，0表示未退款
	/**
	 * Amount from the last detail reply, with the text "null" replaced by "0" so that it can be
	 * parsed as a float.
	 */
	private String actual_amount;
	/**
	 * Held only for the payment-success toast, whose gravity is changed before it is shown.
	 */
	private Toast toast;
	/**
	 * "#0.00" always prints at least one integer digit and exactly two decimals, e.g. 58.5 becomes
	 * "58.50" and 0.5 becomes "0.50".
	 */
	private DecimalFormat format;
	private String getCoin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		spManager = SpManager.getInstance(this);
		userId = spManager.getUserId();
		orderid = getIntent().getStringExtra("orderid");
		setContentView(R.layout.activity_home_clean_detail);
		showLeftButton();
		setTitleName(getResources().getString(R.string.order_detail));
		ivPg1 = (ImageView) findViewById(R.id.iv_progress1);
		ivPg2 = (ImageView) findViewById(R.id.iv_progress2);
		ivPg3 = (ImageView) findViewById(R.id.iv_progress3);
		ivCommitOrder = (ImageView) findViewById(R.id.iv_commit_order);
		ivArrange = (ImageView) findViewById(R.id.iv_arrange);
		ivService = (ImageView) findViewById(R.id.iv_service);
		ivFinish = (ImageView) findViewById(R.id.iv_finish);
		tvAunty = (TextView) findViewById(R.id.tv_aunty);
		tvAuntyName = (TextView) findViewById(R.id.tv_cleaner);
		tvAuntyTel = (TextView) findViewById(R.id.tv_cleaner_tel);
		tvStatus = (TextView) findViewById(R.id.tv_order_status);
		tvOwner = (TextView) findViewById(R.id.tv_owner_name);
		tvOwnerPhone = (TextView) findViewById(R.id.tv_owner_phone);
		tvType = (TextView) findViewById(R.id.tv_service_type);
		tvTime = (TextView) findViewById(R.id.tv_service_time);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvCoin = (TextView) findViewById(R.id.tv_coin);
		tvFinalPay = (TextView) findViewById(R.id.tv_final_pay);
		tvGiveCoin = (TextView) findViewById(R.id.tv_give_coin);
		llAunty = (LinearLayout) findViewById(R.id.ll_aunty);
		llAuntyTel = (LinearLayout) findViewById(R.id.ll_aunty_tel);
		rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		llGiveCoin = (LinearLayout) findViewById(R.id.ll_give_coin);
		btnByeAgain = (Button) findViewById(R.id.btn_bye_again);
		btnEvaluate = (Button) findViewById(R.id.btn_evaluate);
		btnContinuePay = (Button) findViewById(R.id.btn_continue_pay);
		btnRcancle = (Button) findViewById(R.id.btn_right_cancel_order);
		btnLcancle = (Button) findViewById(R.id.btn_left_cancle_order);
		btnConfirmFinish = (Button) findViewById(R.id.btn_confirm_finish);
		btnByeAgain.setOnClickListener(this);
		btnEvaluate.setOnClickListener(this);
		btnContinuePay.setOnClickListener(this);
		btnRcancle.setOnClickListener(this);
		btnLcancle.setOnClickListener(this);
		btnConfirmFinish.setOnClickListener(this);
		
		format = new DecimalFormat("#0.00");
	}

	@Override
	protected void onResume() {
		// Reloading on every resume means that coming back from the evaluate or payment screens
		// shows the order's current server state.
		super.onResume();
		initView();
	}

	/**
	 * Only delegates to requestServer; it is also called after the coin award in confirmFinish to
	 * reload the order.
	 */
	private void initView() {
		requestServer();
	}

	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.msg_sdk_pay_flag) {
				PayResult payResult = new PayResult((String) msg.obj);
				// 获取交易成功返回的同步通知参数
				payResult.getResult();
				// 判断同步返回的支付结果码
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) { // 判断resultStatus 为9000则支付成功
					toast = Toast.makeText(HomeCleanDetailActivity.this, "支付成功", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// On success it opens PaySuccessActivity with the displayed service type, the
					// order id and pay type "BJ", finishes AppointmentActivity if it is still
					// referenced, and then finishes itself so the unpaid detail screen is not left
					// on the back stack.
					Intent toPaySuccess = new Intent(HomeCleanDetailActivity.this, com.calnonor.intelligent.communit.PaySuccessActivity.class);
					toPaySuccess.putExtra("orderType", tvType.getText().toString());
					toPaySuccess.putExtra("orderid", orderid);
					toPaySuccess.putExtra("paytype", "BJ");
					startActivity(toPaySuccess);
					if (AppointmentActivity.instance != null) {
						AppointmentActivity.instance.finish();
					}
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(HomeCleanDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(HomeCleanDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				// 判断resultStatus 为非"9000"则代表可能支付失败
			}
		}
	};
	
	private void requestServer() {
		// Builds the envelope {"bizCode": ..., "data": {"orderid", "userid"}} and posts it as the
		// single form field "userData"; if building the JSON fails, the request is still sent with
		// whatever was put in.
		JSONObject userData = new JSONObject();
		try {
			userData.put("bizCode", NetConstants.BizCode_CleaningOrderDetail);
			JSONObject data = new JSONObject();
			data.put("orderid", orderid);
			data.put("userid", userId);
			userData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userData", userData.toString());
		httpUtils.send(HttpMethod.POST, "http://203.0.113.10:8080/HomeService/dataService.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println("arg0===========================================" + arg0.result);
				String result = arg0.result;
				// The reply must hold a "data" array whose first element is the order, plus a
				// top-level "isRefund"; an empty array makes getJSONObject(0) throw, and nothing
				// on screen changes.
				try {
					JSONObject resultObject = new JSONObject(result);
					JSONArray array = resultObject.getJSONArray("data");
					JSONObject jsonObject = array.getJSONObject(0);
					// The views are updated before isRefund is read, so a reply without isRefund
					// still refreshes the screen.
					judgeOrderState(jsonObject);
					isRefund = resultObject.getString("isRefund");
					actual_amount = jsonObject.getString("actual_amount");
					// Android's getString returns a JSON null as the text "null", so that text is
					// what is checked here.
					if("null".equals(actual_amount)){
						actual_amount = "0";
					}
					// When coinNum is not null, the coin figure is actual_amount divided by ten
					// and truncated to an int, e.g. 58.50 gives 5 and 9.99 gives 0; otherwise it
					// stays "0". Because this runs after judgeOrderState, it overrides whatever
					// that call wrote to tvGiveCoin.
					String getCoin = "0";
					if(!jsonObject.getString("coinNum").equals("null")){
						 getCoin = String.valueOf((int)(Float.valueOf(actual_amount)/10));
					}
					tvGiveCoin.setText(getCoin);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	
	/**
	 * Each branch sets the buttons and images it cares about and then calls setData; views a
	 * branch does not touch keep what the layout or an earlier refresh left. Icons use their "ok"
	 * variant for steps reached. Connectors use progress1 before the current step, progress2 just
	 * after it and progress3 beyond. For example, state "1" gives progress2, progress3, progress3;
	 * state "2" gives progress1, progress2, progress3; state "5" gives progress1, progress1,
	 * progress2. The broad catch also stops a bad number thrown from setData from escaping into
	 * the network callback.
	 */
	protected void judgeOrderState(JSONObject jsonObject) {
		try {
			String state = jsonObject.getString("state");
			System.out.println("state========================="+state);
			// Unpaid: only the left cancel button and continue-pay are shown, and the cleaner row
			// is hidden.
			if(submit_order.equals(state)){//提交订单
				rlBottom.setVisibility(View.VISIBLE);
				btnByeAgain.setVisibility(View.GONE);
				btnEvaluate.setVisibility(View.GONE);
				btnRcancle.setVisibility(View.GONE);
				btnLcancle.setVisibility(View.VISIBLE);
				btnContinuePay.setVisibility(View.VISIBLE);
				ivCommitOrder.setImageResource(R.drawable.status_submit_ok);//提交订单
				ivPg1.setImageResource(R.drawable.progress2);
				ivArrange.setImageResource(R.drawable.status_assignment);//分派
				ivPg2.setImageResource(R.drawable.progress3);
				ivService.setImageResource(R.drawable.status_service_narmal);//上门服务
				ivPg3.setImageResource(R.drawable.progress3);
				ivFinish.setImageResource(R.drawable.status_finish);//服务完成
				llAunty.setVisibility(View.GONE);
				llGiveCoin.setVisibility(View.GONE);
				tvStatus.setText("提交订单");
				setData(jsonObject);
			}else if(pay_order.equals(state)){//支付成功
				btnByeAgain.setVisibility(View.GONE);
				btnEvaluate.setVisibility(View.GONE);
				btnRcancle.setVisibility(View.VISIBLE);
				btnLcancle.setVisibility(View.GONE);
				btnContinuePay.setVisibility(View.GONE);
				ivCommitOrder.setImageResource(R.drawable.status_submit_ok);//提交订单
				ivPg1.setImageResource(R.drawable.progress1);
				ivArrange.setImageResource(R.drawable.status_assignment_ok);//分派
				ivPg2.setImageResource(R.drawable.progress2);
				ivService.setImageResource(R.drawable.status_service_narmal);//上门服务
				ivPg3.setImageResource(R.drawable.progress3);
				ivFinish.setImageResource(R.drawable.status_finish);//服务完成
				llAunty.setVisibility(View.VISIBLE);
				llGiveCoin.setVisibility(View.GONE);
				tvAuntyName.setText("（正在分派中…）");
				tvStatus.setText("正在分派");
				setData(jsonObject);
			}else if(arrange_order.equals(state)){//分派成功
				btnByeAgain.setVisibility(View.GONE);
				btnEvaluate.setVisibility(View.GONE);
				btnRcancle.setVisibility(View.GONE);
				btnLcancle.setVisibility(View.GONE);
				btnContinuePay.setVisibility(View.GONE);
				btnConfirmFinish.setVisibility(View.VISIBLE);
				tvAuntyName.setVisibility(View.VISIBLE);
				ivCommitOrder.setImageResource(R.drawable.status_submit_ok);//提交订单
				ivPg1.setImageResource(R.drawable.progress1);
				ivArrange.setImageResource(R.drawable.status_assignment_ok);//分派
				ivPg2.setImageResource(R.drawable.progress1);
				ivService.setImageResource(R.drawable.status_service_ok);//上门服务
				ivPg3.setImageResource(R.drawable.progress2);
				ivFinish.setImageResource(R.drawable.status_finish);//服务完成
				llAunty.setVisibility(View.VISIBLE);
				llAuntyTel.setVisibility(View.VISIBLE);
				llGiveCoin.setVisibility(View.GONE);
				tvStatus.setText("上门服务");
				setData(jsonObject);
			}else if(finish_order.equals(state)){//服务完成
				btnByeAgain.setVisibility(View.GONE);
				btnEvaluate.setVisibility(View.VISIBLE);
				btnRcancle.setVisibility(View.GONE);
				btnLcancle.setVisibility(View.GONE);
				btnContinuePay.setVisibility(View.GONE);
				btnConfirmFinish.setVisibility(View.GONE);
				tvAunty.setText("订单状态 ");
				ivCommitOrder.setImageResource(R.drawable.status_submit_ok);//提交订单
				ivPg1.setImageResource(R.drawable.progress1);
				ivArrange.setImageResource(R.drawable.status_assignment_ok);//分派
				ivPg2.setImageResource(R.drawable.progress1);
				ivService.setImageResource(R.drawable.status_service_ok);//上门服务
				ivPg3.setImageResource(R.drawable.progress1);
				ivFinish.setImageResource(R.drawable.status_finish_ok);//服务完成
				llAunty.setVisibility(View.VISIBLE);
				llAuntyTel.setVisibility(View.VISIBLE);
				llGiveCoin.setVisibility(View.VISIBLE);
				tvGiveCoin.setText(getCoin);
				tvStatus.setText("服务完成");
				setData(jsonObject);
			}else if(evaluate_order.equals(state)){//已评价
				btnByeAgain.setVisibility(View.GONE);
				btnEvaluate.setVisibility(View.GONE);
				btnRcancle.setVisibility(View.GONE);
				btnLcancle.setVisibility(View.GONE);
				btnContinuePay.setVisibility(View.GONE);
				btnConfirmFinish.setVisibility(View.GONE);
				tvAunty.setText("订单状态 ");
				rlBottom.setVisibility(View.GONE);
				llGiveCoin.setVisibility(View.VISIBLE);
				llAunty.setVisibility(View.VISIBLE);
				llAuntyTel.setVisibility(View.VISIBLE);
				ivCommitOrder.setImageResource(R.drawable.status_submit_ok);//提交订单
				ivPg1.setImageResource(R.drawable.progress1);
				ivArrange.setImageResource(R.drawable.status_assignment_ok);//分派
				ivPg2.setImageResource(R.drawable.progress1);
				ivService.setImageResource(R.drawable.status_service_ok);//上门服务
				ivPg3.setImageResource(R.drawable.progress1);
				ivFinish.setImageResource(R.drawable.status_finish_ok);//服务完成
				tvGiveCoin.setText(getCoin);
				tvStatus.setText("已评价");
				setData(jsonObject);
			}else if(cancle_order.equals(state)){//已取消
				btnByeAgain.setVisibility(View.VISIBLE);
				btnEvaluate.setVisibility(View.GONE);
				btnRcancle.setVisibility(View.GONE);
				btnLcancle.setVisibility(View.GONE);
				btnContinuePay.setVisibility(View.GONE);
				tvAuntyName.setVisibility(View.INVISIBLE);
				tvAunty.setText("订单状态 ");
				llAunty.setVisibility(View.INVISIBLE);
				ivCommitOrder.setImageResource(R.drawable.status_submit_narmal);//提交订单
				ivPg1.setImageResource(R.drawable.progress3);
				ivArrange.setImageResource(R.drawable.status_assignment);//分派
				ivPg2.setImageResource(R.drawable.progress3);
				ivService.setImageResource(R.drawable.status_service_narmal);//上门服务
				ivPg3.setImageResource(R.drawable.progress3);
				ivFinish.setImageResource(R.drawable.status_finish);//服务完成
				tvStatus.setText("订单已取消");
				tvStatus.setTextColor(getResources().getInteger(R.color.text_light));
				llGiveCoin.setVisibility(View.GONE);
				setData(jsonObject);
			}else if(refounding.equals(state)){//退款中
				btnByeAgain.setVisibility(View.VISIBLE);
				btnEvaluate.setVisibility(View.GONE);
				btnRcancle.setVisibility(View.GONE);
				btnLcancle.setVisibility(View.GONE);
				btnContinuePay.setVisibility(View.GONE);
				ivCommitOrder.setImageResource(R.drawable.status_submit_narmal);//提交订单
				ivPg1.setImageResource(R.drawable.progress3);
				ivArrange.setImageResource(R.drawable.status_assignment);//分派
				ivPg2.setImageResource(R.drawable.progress3);
				ivService.setImageResource(R.drawable.status_service_narmal);//上门服务
				ivPg3.setImageResource(R.drawable.progress3);
				ivFinish.setImageResource(R.drawable.status_finish);//服务完成
				tvStatus.setText("退款中");
				tvStatus.setTextColor(getResources().getInteger(R.color.seaGreen));
				llGiveCoin.setVisibility(View.GONE);
				setData(jsonObject);
			}else if(refounded.equals(state)){//已退款
				btnByeAgain.setVisibility(View.VISIBLE);
				btnEvaluate.setVisibility(View.GONE);
				btnRcancle.setVisibility(View.GONE);
				btnLcancle.setVisibility(View.GONE);
				btnContinuePay.setVisibility(View.GONE);
				ivCommitOrder.setImageResource(R.drawable.status_submit_narmal);//提交订单
				ivPg1.setImageResource(R.drawable.progress3);
				ivArrange.setImageResource(R.drawable.status_assignment);//分派
				ivPg2.setImageResource(R.drawable.progress3);
				ivService.setImageResource(R.drawable.status_service_narmal);//上门服务
				ivPg3.setImageResource(R.drawable.progress3);
				ivFinish.setImageResource(R.drawable.status_finish);//服务完成
				tvStatus.setText("已退款");
				tvStatus.setTextColor(getResources().getInteger(R.color.seaGreen));
				llGiveCoin.setVisibility(View.GONE);
				setData(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * All nine keys must be present. A missing key throws before any view is set, so the whole
	 * fill is skipped. A non-numeric clean_price throws NumberFormatException, which is not caught
	 * here; it ends in judgeOrderState's catch and leaves the later fields unset.
	 */
	private void setData(JSONObject jsonObject) {
		try {
			cleaner = jsonObject.getString("cleaner");
			String cleanerTel = jsonObject.getString("contactTel");
			String tel = jsonObject.getString("tel");
			clean_type = jsonObject.getString("clean_type");
			time_info = jsonObject.getString("time_info");
			String houseinfo = jsonObject.getString("houseinfo");
			String clean_price = jsonObject.getString("clean_price");
			String actual_amount = jsonObject.getString("actual_amount");
			String weidou= jsonObject.getString("weidou");
			// The cleaner name and phone are written only when they are real values, so a
			// placeholder or an earlier value stays on screen.
			if(cleaner != null && !cleaner.equals("null")){
				tvAuntyName.setText(cleaner);
			}
			if(cleanerTel != null && !cleanerTel.equals("null")){
				tvAuntyTel.setText(cleanerTel);
			}
			// The owner name comes from local storage, not from the reply; the phone shown next to
			// it is the reply's "tel".
			tvOwner.setText(spManager.getOwnerName());
			tvOwnerPhone.setText(tel);
			tvType.setText(clean_type);
			tvTime.setText(time_info);
			// houseinfo arrives encoded and is decoded before display.
			tvLocation.setText(URLDecodeUtils.decode(houseinfo));
			tvPrice.setText("¥" + format.format(Float.valueOf(clean_price)));
			// This local actual_amount is formatted on its own; "null" shows as "¥0.00", and
			// "58.5" shows as "¥58.50".
			if(actual_amount != null && !actual_amount.equals("null")){
				tvFinalPay.setText("¥" +format.format(Float.valueOf(actual_amount)));
			}else{
				tvFinalPay.setText("¥0.00");
			}
			tvCoin.setText(weidou);
			tvGiveCoin.setText(getCoin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; the two cancel buttons share one confirmation dialog.
		switch (v.getId()) {
		case R.id.btn_bye_again://再来一单
			// Re-ordering starts a fresh booking screen and closes this detail.
			startActivity(new Intent(getApplicationContext(), HomecleanActivity.class));
			finish();
			break;
		case R.id.btn_evaluate://评价
			// Passes the values captured by setData; cleanerTel is taken from the text view, so it
			// is whatever is currently displayed.
			Intent toJudge = new Intent(getApplicationContext(), HomeCleanJudgeActivity.class);
			toJudge.putExtra("orderid", orderid);
			toJudge.putExtra("cleaner", cleaner);
			toJudge.putExtra("cleanerTel", tvAuntyTel.getText().toString());
			toJudge.putExtra("clean_type", clean_type);
			toJudge.putExtra("time_info", time_info);
			startActivity(toJudge);
			break;
		case R.id.btn_continue_pay://继续支付
			AlipayManager alipayManager = new AlipayManager(HomeCleanDetailActivity.this, handler);
			// The amount sent to Alipay is the displayed final price with "¥" removed, e.g.
			// "¥58.50" becomes "58.50"; the result arrives later on handler.
			String actualPay = tvFinalPay.getText().toString().replace("¥", "");
			alipayManager.pay(orderid, "保洁服务", "保洁", actualPay,"http://203.0.113.10:8080/HomeService/Alipay/notify_clean.jsp");
			System.out.println("=========order-----------------"+orderid);
			System.out.println("=========actualPay-----------------"+actualPay);
			break;
		case R.id.btn_confirm_finish://确认完成
			// Builds a title-only confirm dialog from R.layout.alert_dialog; the message view is
			// hidden.
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alert_dialog);
			LinearLayout dialog_layout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
			LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) dialog_layout.getLayoutParams();
			// Multiplying before dividing keeps the integer math exact enough, e.g. a screenWidth
			// of 1080 gives 720.
			layoutParams.width = MyApplication.screenWidth*2/3;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			dialog_layout.setLayoutParams(layoutParams);
			((TextView)dialog.findViewById(R.id.dialog_title)).setText("是否确认完成？");
			dialog.findViewById(R.id.dialog_message).setVisibility(View.GONE);
			dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// The dialog is dismissed right after confirmFinish starts; it does not wait for the
			// requests.
			dialog.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					confirmFinish();
					dialog.dismiss();
				}
				});
			dialog.show();
			break;
		case R.id.btn_right_cancel_order://支付后的取消订单
			showCancleDialog();
			break;
		case R.id.btn_left_cancle_order://支付前的取消订单
			showCancleDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends two chained posts. The first marks order type "BJ" as finished with business code
	 * "3088". Only if its result code is a success does the second ask how many coins the payment
	 * earned, using the displayed final price as paynum. Failures of either post get no handling
	 * here beyond what PropertyHttpCallback does.
	 */
	private void confirmFinish() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("types", "BJ");
		map.put("orderid", orderid);
		List<NameValuePair> params = Parameters.getRequsetJson("3088", map );
		new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(this,false) {

			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				if(resultData.getResultCode().equals(NetConstants.ResultCode_Successed)){
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", spManager.getUserId());
					map.put("paytype", "BJ");
					map.put("orderid", orderid);
					map.put("paynum", tvFinalPay.getText().toString().replace("¥", "").toString());
					List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_Get_Coin, map );
					new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(HomeCleanDetailActivity.this,false) {
						@Override
						protected void onSuccessed(ResultData resultData) {
							super.onSuccessed(resultData);
							if(resultData.getResultCode().equals(NetConstants.ResultCode_Successed)){
								// Reads "coinNum" from the first result row and adds it to the
								// stored coin count, e.g. a stored "120" plus "5" gives "125".
								String coinNum = resultData.getResultData().get(0).get("coinNum");
								spManager.setCoin(String.valueOf(Integer.valueOf(spManager.getCoin())+Integer.valueOf(coinNum)));
								// The award dialog appears only for a positive amount, but the
								// coin row is shown and filled either way.
								if(Integer.valueOf(coinNum) > 0){
									ViewUtils.createGiveDouDialog(HomeCleanDetailActivity.this, coinNum,false);
								}
								llGiveCoin.setVisibility(View.VISIBLE);
								tvGiveCoin.setText(coinNum);
								// The reload's reply rewrites tvGiveCoin with the amount that
								// requestServer derives from actual_amount.
								initView();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Same dialog setup as the confirm-finish dialog, with a cancel question; confirming starts
	 * requestCancelInterface and dismisses without waiting.
	 */
	private void showCancleDialog() {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		LinearLayout dialog_layout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) dialog_layout.getLayoutParams();
		layoutParams.width = MyApplication.screenWidth*2/3;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		dialog_layout.setLayoutParams(layoutParams);
		((TextView)dialog.findViewById(R.id.dialog_title)).setText("确定取消订单么？");
		dialog.findViewById(R.id.dialog_message).setVisibility(View.GONE);
		dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				requestCancelInterface();
				dialog.dismiss();
			}
			});
		dialog.show();
	}

	/**
	 * Uses the same envelope as requestServer with the cancel business code. A reply whose
	 * "result" is not the success code returns silently. Otherwise isRefund "0" sets the status to
	 * cancelled and any other value to refunding; both show only the re-order button. The step
	 * icons are not reset until the next detail reload.
	 */
	protected void requestCancelInterface() {
		JSONObject userData = new JSONObject();
		try {
			userData.put("bizCode", NetConstants.BizCode_CancelCleanOrder);
			JSONObject data = new JSONObject();
			data.put("orderid", orderid);
			data.put("userid", spManager.getUserId());
			userData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userData", userData.toString());
		httpUtils.send(HttpMethod.POST, "http://203.0.113.10:8080/HomeService/dataService.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					if(!NetConstants.ResultCode_Successed.equals(jsonObject.getString("result"))){
						return;
					}
					String isRefund = jsonObject.getString("isRefund");
					if("0".equals(isRefund)){//未退款
						tvStatus.setText("订单取消");
						rlBottom.setVisibility(View.VISIBLE);
						btnByeAgain.setVisibility(View.VISIBLE);
						btnEvaluate.setVisibility(View.GONE);
						btnRcancle.setVisibility(View.GONE);
						btnLcancle.setVisibility(View.GONE);
						btnContinuePay.setVisibility(View.GONE);
					}else{//退款中
						tvStatus.setText("退款中");
						rlBottom.setVisibility(View.VISIBLE);
						btnByeAgain.setVisibility(View.VISIBLE);
						btnEvaluate.setVisibility(View.GONE);
						btnRcancle.setVisibility(View.GONE);
						btnLcancle.setVisibility(View.GONE);
						btnContinuePay.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Only a transport failure reaches here; a server-side refusal was already ignored
				// in onSuccess.
				Toast.makeText(HomeCleanDetailActivity.this, "取消订单失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
