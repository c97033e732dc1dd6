/*
 * Shows one car-wash order, loaded from the server by the "orderid" intent extra, and lets the
 * user act on it according to its state. Every onResume posts a detail request. The first returned
 * row goes to judgeOrderState, which sets button visibility, progress icons and status text for
 * the order's state value. It then calls setData, which fills the labels and caches the washer,
 * time and coin fields that onClick uses later. The buttons lead to cancelling, paying through the
 * Alipay SDK (whose result comes back through handler), evaluating, ordering again, or confirming
 * completion, which chains two requests and then a reload.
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
import com.lidroid.xutils.http.client.HttpRequest;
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

/**
 * One listener serves all six action buttons; onClick tells them apart by view id.
 */
public class WashCarOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivCommitOrder, ivArrange, ivService, ivFinish;
	private ImageView ivPg1, ivPg2, ivPg3;
	private LinearLayout llGiveCoin;
	/**
	 * Created in onCreate before any request is sent, so setData can always format prices to
	 * exactly two decimals.
	 */
	private DecimalFormat format;
	private View viewTime, viewType;
	/**
	 * Static handle to the live screen so other screens can finish it; it is set in onCreate and
	 * cleared in onDestroy.
	 */
	public static Activity instance = null;
	private SpManager sp;
	/**
	 * Filled by setData from the last detail response; onClick passes washer, washerTel and
	 * addtime on to the evaluation screen.
	 */
	private String washer, washerTel, addtime, orderid;
	/**
	 * Filled by setData, where a JSON null (read back as the text "null") is replaced with "0"
	 * before display.
	 */
	private String weidou, finalPay, getCoin;
	private static final String all_order = null;
	/**
	 * These strings are compared with the server's "state" field in judgeOrderState; a state
	 * matching none of them leaves the page as it was.
	 */
	private static final String submit_order = "1";// 提交订单
	private static final String pay_order = "2";// 已付款
	private static final String finish_order = "3";// 完成服务
	private static final String evaluate_order = "4";// 已评价
	private static final String arrange_order = "5";// 已分配
	private static final String cancle_order = "-1";// 已取消
	private static final String refounding = "-2";// 退款中
	private static final String refounded = "-3";// 已退款
	private Button btnLeftCancleOrder, btnContinuePay, btnRightCancleOrder, btnEvaluate, btnByeAgain,
			btnConfirmFinish;
	private TextView tvStatus, tvWasher, tvWasherTel, tvCoin, ownerName, tvTime, tvPlate, tvPark, tvNote, tvIsIn,
			tvIsContact, tvtype;
	private TextView tvGiveCoin, tvFinalPay, tvPrice;
	private LinearLayout llType, llTime;
	private LinearLayout llFirst, llFirstTel;
	private RelativeLayout rlBottom;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else so other screens can reach this one while it is still loading.
		instance = this;
		setContentView(R.layout.activity_wash_car_order_detail);
		sp = SpManager.getInstance(this);
		showLeftButton();
		setTitleName(getResources().getString(R.string.order_detail));
		// Every request on this screen is keyed by this id, so it must be present in the launching
		// intent.
		orderid = getIntent().getStringExtra("orderid");
		ivPg1 = (ImageView) findViewById(R.id.iv_progress1);
		ivPg2 = (ImageView) findViewById(R.id.iv_progress2);
		ivPg3 = (ImageView) findViewById(R.id.iv_progress3);
		ivCommitOrder = (ImageView) findViewById(R.id.iv_commit_order);
		ivArrange = (ImageView) findViewById(R.id.iv_arrange);
		ivService = (ImageView) findViewById(R.id.iv_service);
		ivFinish = (ImageView) findViewById(R.id.iv_finish);
		tvStatus = (TextView) findViewById(R.id.tv_order_status);
		tvtype = (TextView) findViewById(R.id.tv_service_type);
		tvTime = (TextView) findViewById(R.id.tv_service_time);
		tvPlate = (TextView) findViewById(R.id.tv_plate);
		tvPark = (TextView) findViewById(R.id.tv_park);
		tvNote = (TextView) findViewById(R.id.tv_note);
		tvIsIn = (TextView) findViewById(R.id.tv_is_in);
		tvIsContact = (TextView) findViewById(R.id.tv_is_contact);
		tvWasher = (TextView) findViewById(R.id.tv_cleaner);
		tvWasherTel = (TextView) findViewById(R.id.tv_cleaner_tel);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvCoin = (TextView) findViewById(R.id.tv_coin);
		tvFinalPay = (TextView) findViewById(R.id.tv_final_pay);
		tvGiveCoin = (TextView) findViewById(R.id.tv_give_coin);
		ownerName = (TextView) findViewById(R.id.tv_owner_name);
		llType = (LinearLayout) findViewById(R.id.ll_service_type);
		llTime = (LinearLayout) findViewById(R.id.ll_service_time);
		llFirst = (LinearLayout) findViewById(R.id.ll_aunty);
		llFirstTel = (LinearLayout) findViewById(R.id.ll_aunty_tel);
		rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		llGiveCoin = (LinearLayout) findViewById(R.id.ll_give_coin);
		viewTime = findViewById(R.id.view_service_time);
		viewType = findViewById(R.id.view_service_type);
		btnLeftCancleOrder = (Button) findViewById(R.id.btn_left_cancle_order);// 未付款时的取消按钮
		btnRightCancleOrder = (Button) findViewById(R.id.btn_right_cancel_order);// 已付款的取消按钮
		btnContinuePay = (Button) findViewById(R.id.btn_continue_pay);// 未付款时的支付按钮
		btnEvaluate = (Button) findViewById(R.id.btn_evaluate);// 评价
		btnByeAgain = (Button) findViewById(R.id.btn_bye_again);// 重新订购
		btnConfirmFinish = (Button) findViewById(R.id.btn_confirm_finish);// 确认完成
		btnConfirmFinish.setOnClickListener(this);
		btnLeftCancleOrder.setOnClickListener(this);
		btnRightCancleOrder.setOnClickListener(this);
		btnContinuePay.setOnClickListener(this);
		btnByeAgain.setOnClickListener(this);
		btnEvaluate.setOnClickListener(this);
		// Pattern "#0.00" keeps at least one integer digit and always two decimals, so 0.5 becomes
		// "0.50" and 25 becomes "25.00".
		format = new DecimalFormat("#0.00");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check stops an older instance that is destroyed late from clearing the
		// reference held by a newer one.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here instead of in onCreate means the page refreshes each time it comes back
		// from payment, evaluation or another screen.
		initView();
	}

	/**
	 * Builds the single-entry parameter map for the detail request; confirmFinish also calls this
	 * to refresh the page once coins are granted.
	 */
	private void initView() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderid);
		requestData(params);
	}

	/**
	 * Parameters wraps the business code and the map into form pairs for NetManager; the response
	 * is handled on the callback below.
	 */
	private void requestData(Map<String, String> params) {

		List<NameValuePair> getRequsetJson = Parameters.getRequsetJson(NetConstants.BizCode_CarWashOrderDetail, params);
		new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, getRequsetJson, null,
				new PropertyHttpCallback(this, true) {
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				// Any other result code is ignored here, leaving the views untouched.
				if (NetConstants.ResultCode_Successed.equals(resultData.getResultCode())) {// 请求成功
					System.out.println("resultData.getResultCode()=========================" + resultData.getResultCode());
					System.out.println("resultData.getResultdata=========================" + resultData.getResultData().toString());
					try {
						List<Map<String, String>> data = resultData.getResultData();
						// Wraps the list of row maps as a JSON array; only the first row is used.
						// An empty list makes getJSONObject(0) throw, and the catch below leaves
						// the page unchanged.
						JSONArray result = new JSONArray(data);
						JSONObject object = result.getJSONObject(0);
						System.out.println("jsonObject=========================" + object.toString());
						judgeOrderState(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onFailed(String resultCode, String msg) {
				super.onFailed(resultCode, msg);
			}

			@Override
			public void onFailure(String response) {
				super.onFailure(response);
			}

		});
	}

	/**
	 * 根据订单状态不同显示不同页面状态
	 */
	protected void judgeOrderState(JSONObject jsonObject) {
		try {
			// getString throws if "state" is absent; the outer catch then skips every view update.
			String stateFlag = jsonObject.getString("state");
			System.out.println("state=========================" + stateFlag);
			// Unpaid order: only the left cancel button and the pay button are shown, and only the
			// first progress step is marked done.
			if (submit_order.equals(stateFlag)) {// 已提交订单
				btnByeAgain.setVisibility(View.GONE);
				btnEvaluate.setVisibility(View.GONE);
				btnRightCancleOrder.setVisibility(View.GONE);
				btnLeftCancleOrder.setVisibility(View.VISIBLE);
				btnContinuePay.setVisibility(View.VISIBLE);
				btnConfirmFinish.setVisibility(View.GONE);
				llGiveCoin.setVisibility(View.GONE);
				ivCommitOrder.setImageResource(R.drawable.status_submit_ok);
				ivPg1.setImageResource(R.drawable.progress2);
				ivArrange.setImageResource(R.drawable.status_assignment);
				ivPg2.setImageResource(R.drawable.progress3);
				ivService.setImageResource(R.drawable.status_service_narmal);
				ivPg3.setImageResource(R.drawable.progress3);
				ivFinish.setImageResource(R.drawable.status_finish);
				tvStatus.setText("提交订单");
				setData(jsonObject);
			} else if (pay_order.equals(stateFlag)) {// 已付款
				btnByeAgain.setVisibility(View.GONE);
				btnEvaluate.setVisibility(View.GONE);
				btnRightCancleOrder.setVisibility(View.VISIBLE);
				btnLeftCancleOrder.setVisibility(View.GONE);
				btnContinuePay.setVisibility(View.GONE);
				btnConfirmFinish.setVisibility(View.GONE);
				llGiveCoin.setVisibility(View.GONE);
				ivCommitOrder.setImageResource(R.drawable.status_submit_ok);
				ivPg1.setImageResource(R.drawable.progress1);
				ivArrange.setImageResource(R.drawable.status_assignment_ok);
				ivPg2.setImageResource(R.drawable.progress2);
				ivService.setImageResource(R.drawable.status_service_narmal);
				ivPg3.setImageResource(R.drawable.progress3);
				ivFinish.setImageResource(R.drawable.status_finish);
				tvStatus.setText("正在分派");
				setData(jsonObject);
			} else if (arrange_order.equals(stateFlag)) {// 已分配
				ivCommitOrder.setImageResource(R.drawable.status_submit_ok);
				ivPg1.setImageResource(R.drawable.progress1);
				ivArrange.setImageResource(R.drawable.status_assignment_ok);
				ivPg2.setImageResource(R.drawable.progress1);
				ivService.setImageResource(R.drawable.status_service_ok);
				ivPg3.setImageResource(R.drawable.progress2);
				ivFinish.setImageResource(R.drawable.status_finish);
				btnConfirmFinish.setVisibility(View.GONE);
				llGiveCoin.setVisibility(View.GONE);
				rlBottom.setVisibility(View.VISIBLE);
				llFirst.setVisibility(View.VISIBLE);
				llFirstTel.setVisibility(View.VISIBLE);
				llType.setVisibility(View.GONE);
				llTime.setVisibility(View.GONE);
				// Set last, so the confirm-finish button ends up visible in this state.
				btnConfirmFinish.setVisibility(View.VISIBLE);
				viewTime.setVisibility(View.GONE);
				tvStatus.setText("上门服务");
				setData(jsonObject);
			} else if (finish_order.equals(stateFlag)) {// 已完成
				btnByeAgain.setVisibility(View.GONE);
				btnEvaluate.setVisibility(View.VISIBLE);
				btnRightCancleOrder.setVisibility(View.GONE);
				btnLeftCancleOrder.setVisibility(View.GONE);
				btnContinuePay.setVisibility(View.GONE);
				btnConfirmFinish.setVisibility(View.GONE);
				llGiveCoin.setVisibility(View.VISIBLE);
				llFirst.setVisibility(View.VISIBLE);
				llFirstTel.setVisibility(View.VISIBLE);
				llType.setVisibility(View.GONE);
				llTime.setVisibility(View.GONE);
				viewTime.setVisibility(View.GONE);
				ivCommitOrder.setImageResource(R.drawable.status_submit_ok);
				ivPg1.setImageResource(R.drawable.progress1);
				ivArrange.setImageResource(R.drawable.status_assignment_ok);
				ivPg2.setImageResource(R.drawable.progress1);
				ivService.setImageResource(R.drawable.status_service_ok);
				ivPg3.setImageResource(R.drawable.progress1);
				ivFinish.setImageResource(R.drawable.status_finish_ok);
				tvStatus.setText("服务完成");
				setData(jsonObject);
				// Runs after setData because getCoin is only filled there; before that call it
				// would hold the previous response's value or null.
				tvGiveCoin.setText(getCoin);

			} else if (evaluate_order.equals(stateFlag)) {// 已评价
				btnByeAgain.setVisibility(View.GONE);
				btnEvaluate.setVisibility(View.VISIBLE);
				btnRightCancleOrder.setVisibility(View.GONE);
				btnLeftCancleOrder.setVisibility(View.GONE);
				btnContinuePay.setVisibility(View.GONE);
				btnConfirmFinish.setVisibility(View.GONE);
				rlBottom.setVisibility(View.GONE);
				llFirst.setVisibility(View.VISIBLE);
				llFirstTel.setVisibility(View.VISIBLE);
				llType.setVisibility(View.GONE);
				llTime.setVisibility(View.GONE);
				llGiveCoin.setVisibility(View.VISIBLE);
				viewTime.setVisibility(View.GONE);
				ivCommitOrder.setImageResource(R.drawable.status_submit_ok);
				ivPg1.setImageResource(R.drawable.progress1);
				ivArrange.setImageResource(R.drawable.status_assignment_ok);
				ivPg2.setImageResource(R.drawable.progress1);
				ivService.setImageResource(R.drawable.status_service_ok);
				ivPg3.setImageResource(R.drawable.progress1);
				ivFinish.setImageResource(R.drawable.status_finish_ok);
				tvStatus.setText("已评价");
				setData(jsonObject);
				tvGiveCoin.setText(getCoin);
			} else if (cancle_order.equals(stateFlag)) {// 已取消
				btnByeAgain.setVisibility(View.VISIBLE);
				btnEvaluate.setVisibility(View.GONE);
				btnRightCancleOrder.setVisibility(View.GONE);
				btnLeftCancleOrder.setVisibility(View.GONE);
				btnContinuePay.setVisibility(View.GONE);
				btnConfirmFinish.setVisibility(View.GONE);
				ivCommitOrder.setImageResource(R.drawable.status_submit_narmal);
				ivPg1.setImageResource(R.drawable.progress3);
				ivArrange.setImageResource(R.drawable.status_assignment);
				ivPg2.setImageResource(R.drawable.progress3);
				ivService.setImageResource(R.drawable.status_service_narmal);
				ivPg3.setImageResource(R.drawable.progress3);
				ivFinish.setImageResource(R.drawable.status_finish);
				tvStatus.setText("订单已取消");
				tvStatus.setTextColor(getResources().getInteger(R.color.text_light));
				llGiveCoin.setVisibility(View.GONE);
				setData(jsonObject);
			} else if (refounding.equals(stateFlag)) {// 退款中
				btnByeAgain.setVisibility(View.VISIBLE);
				btnEvaluate.setVisibility(View.GONE);
				btnRightCancleOrder.setVisibility(View.GONE);
				btnLeftCancleOrder.setVisibility(View.GONE);
				btnContinuePay.setVisibility(View.GONE);
				btnConfirmFinish.setVisibility(View.GONE);
				ivCommitOrder.setImageResource(R.drawable.status_submit_narmal);
				ivPg1.setImageResource(R.drawable.progress3);
				ivArrange.setImageResource(R.drawable.status_assignment);
				ivPg2.setImageResource(R.drawable.progress3);
				ivService.setImageResource(R.drawable.status_service_narmal);
				ivPg3.setImageResource(R.drawable.progress3);
				ivFinish.setImageResource(R.drawable.status_finish);
				tvStatus.setText("退款中");
				tvStatus.setTextColor(getResources().getInteger(R.color.seaGreen));
				llGiveCoin.setVisibility(View.GONE);
				setData(jsonObject);
			} else if (refounded.equals(stateFlag)) {// 已退款
				btnByeAgain.setVisibility(View.VISIBLE);
				btnEvaluate.setVisibility(View.GONE);
				btnRightCancleOrder.setVisibility(View.GONE);
				btnLeftCancleOrder.setVisibility(View.GONE);
				btnContinuePay.setVisibility(View.GONE);
				btnConfirmFinish.setVisibility(View.GONE);
				ivCommitOrder.setImageResource(R.drawable.status_submit_narmal);
				ivPg1.setImageResource(R.drawable.progress3);
				ivArrange.setImageResource(R.drawable.status_assignment);
				ivPg2.setImageResource(R.drawable.progress3);
				ivService.setImageResource(R.drawable.status_service_narmal);
				ivPg3.setImageResource(R.drawable.progress3);
				ivFinish.setImageResource(R.drawable.status_finish);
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
	 * 给控件赋值
	 * 
	 * @param jsonObject
	 */
	private void setData(JSONObject jsonObject) {
		// Every getString throws on a missing key, so one absent field stops all the assignments
		// and label updates that follow it.
		try {
			String orderid = jsonObject.getString("orderid");
			String car_no = jsonObject.getString("car_no");
			// The plate number and the note are the only fields passed through URL decoding before
			// display.
			car_no = URLDecodeUtils.decode(car_no);
			String totalpay = jsonObject.getString("totalpay");
			addtime = jsonObject.getString("addtime");
			String desc_info = jsonObject.getString("desc_info");
			desc_info = URLDecodeUtils.decode(desc_info);
			String incar_wash = jsonObject.getString("incar_wash");
			String parking_no = jsonObject.getString("parking_no");
			String state = jsonObject.getString("state");
			washer = jsonObject.getString("washer");
			washerTel = jsonObject.getString("washer_tel");
			weidou = jsonObject.getString("weidou");
			finalPay = jsonObject.getString("actual_amount");
			getCoin = jsonObject.getString("coinNum");
			// Turns the JSON-null text into "0" so that the Float parsing and label text below
			// never receive "null".
			if ("null".equals(finalPay)) {
				finalPay = "0";
			}
			if ("null".equals(getCoin)) {
				getCoin = "0";
			}
			if ("null".equals(weidou)) {
				weidou = "0";
			}
			tvWasher.setText(washer);
			// When the phone is missing, the label keeps its earlier text instead of showing
			// "null".
			if (washerTel == null || washerTel.equals("null")) {
			} else {
				tvWasherTel.setText(washerTel);
			}
			tvtype.setText(getResources().getString(R.string.car_wash));
			tvTime.setText(addtime);
			tvPlate.setText(car_no);
			tvPark.setText(parking_no);
			tvNote.setText(desc_info);
			// Only the exact text "0" means no interior cleaning; any other value, including
			// "null", shows yes.
			if ("0".equals(incar_wash)) {// 是否车内清洁
				tvIsIn.setText("否");
			} else {
				tvIsIn.setText("是");
			}
			// For example, totalpay "25" becomes "¥25.00". onClick strips the "¥" again to compute
			// the payment, so this prefix format must match there.
			tvPrice.setText("¥" + format.format(Float.valueOf(totalpay)));
			tvCoin.setText(weidou);
			if (finalPay == null || finalPay.equals("null")) {
				tvFinalPay.setText("¥0.00");
			} else {
				tvFinalPay.setText("¥" + format.format(Float.valueOf(finalPay)));
			}
			// The owner name and phone come from local preferences, not from the order response.
			ownerName.setText(sp.getOwnerName());
			((TextView) findViewById(R.id.tv_user_phone)).setText(sp.getUserName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left_cancle_order: // 取消订单
		case R.id.btn_right_cancel_order: // 取消订单
			// Cancelling before and after payment goes through the same dialog and request; the
			// server's reply decides between cancelled and refunding.
			showCancleDialog();
			break;
		case R.id.btn_continue_pay: // 支付宝支付
			// The SDK reports its outcome by posting a message to handler, not by returning a
			// value.
			AlipayManager alipay = new AlipayManager(WashCarOrderDetailActivity.this, handler);
			// The amount is read back from the labels that setData filled, so payment must follow
			// a loaded detail; an empty label makes Float.valueOf throw.
			String price = tvPrice.getText().toString().replace("¥", "");
			String weidou = tvCoin.getText().toString();
			// Ten coins count as one unit of money. For example, a price of 30.00 with 50 coins
			// gives 30 - 5 = 25.0, which is sent as "25.0".
			float totalAmount = Float.valueOf(price) - Float.valueOf(weidou) / 10;
			String actualPay = String.valueOf(totalAmount);// 实付金额=服务价格-唯豆抵扣金额
			System.out.println(actualPay + "actualPayactualPayactualPayactualPay");
			// The order id doubles as the payment's order number, and the last argument is the
			// server-side notify address.
			alipay.pay(orderid, "洗车服务", "洗车", actualPay,
					"http://203.0.113.10:8080/HomeService/Alipay/notify_carWashing.jsp");
			break;
		case R.id.btn_evaluate: // 评价
			// Uses the washer and time fields cached by the last setData call, so they are null if
			// the detail never loaded.
			Intent intent = new Intent(this, WashCarJudgeActivity.class);
			intent.putExtra("orderid", orderid);
			intent.putExtra("washer", washer);
			intent.putExtra("washerTel", washerTel);
			intent.putExtra("addtime", addtime);
			startActivity(intent);
			break;
		case R.id.btn_bye_again:// 再来一单
			// Opens a new order screen and closes this one, so going back does not return to the
			// old order.
			startActivity(new Intent(this, AddCarActivity.class));
			finish();
			break;
		case R.id.btn_confirm_finish:// 确认完成
			// Full-screen translucent dialog; the visible card's width is then set by hand.
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);// 把整个dialog铺满屏幕
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alert_dialog);
			LinearLayout limLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
			LinearLayout.LayoutParams layoutPara = (LinearLayout.LayoutParams) limLayout.getLayoutParams();
			// Two-thirds of the screen width; for example, 1080 pixels gives a 720-pixel card.
			layoutPara.width = MyApplication.screenWidth * 2 / 3;
			layoutPara.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			limLayout.setLayoutParams(layoutPara);
			TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
			title.setText("是否确认完成？");
			dialog.findViewById(R.id.dialog_message).setVisibility(View.GONE);
			dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The request starts before the dialog closes; its result is handled
					// asynchronously in confirmFinish.
					confirmFinish();
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交确认完成的请求
	 */
	private void confirmFinish() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("types", "XC");
		params.put("orderid", orderid);
		// The business code is a literal here while other requests use NetConstants; "XC" tags the
		// order type, and the same tag is reused for paytype below.
		List<NameValuePair> getRequsetJson = Parameters.getRequsetJson("3088", params);
		new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, getRequsetJson, null,
				new PropertyHttpCallback(this, false) {
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				// The coin request is sent only after completion succeeds, so coins are never
				// requested for an order the server has not marked complete.
				if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {// 确认完成请求成功
					Map<String, String> parentParams = new HashMap<String, String>();
					parentParams.put("userid", sp.getUserId());
					parentParams.put("paytype", "XC");
					parentParams.put("orderid", orderid);
					// The paid amount is taken from the final-pay label; for example, "¥25.00" is
					// sent as "25.00".
					parentParams.put("paynum", tvFinalPay.getText().toString().replace("¥", "").toString());
					List<NameValuePair> getRequsetJson = Parameters.getRequsetJson(NetConstants.BizCode_Get_Coin, parentParams);
					new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null,
							getRequsetJson, null,
							new PropertyHttpCallback(WashCarOrderDetailActivity.this, false) {
								@Override
								protected void onSuccessed(ResultData resultData) {
									super.onSuccessed(resultData);
									if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {// 获取唯豆成功
										// Reads the coin count from the first returned row;
										// Integer.valueOf throws if the value is not a whole
										// number.
										Map<String, String> map = resultData.getResultData().get(0);
										String coinNum = map.get("coinNum");
										// The reward dialog appears only for a positive count, but
										// the coin row below is shown even when the count is zero.
										if (Integer.valueOf(coinNum) > 0) {
										ViewUtils.createGiveDouDialog(WashCarOrderDetailActivity.this, coinNum, false);
									}
										llGiveCoin.setVisibility(View.VISIBLE);
										tvGiveCoin.setText(coinNum);
										// Reloads the detail so the page switches to the completed
										// state's layout.
										initView();
									}
								}
							});
				}
			}
		});
	}

	/**
	 * 取消订单的dialog
	 */
	private void showCancleDialog() {
		// Same dialog layout and sizing as the confirm-finish dialog in onClick, with a different
		// title and action.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);// 把整个dialog铺满屏幕
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		LinearLayout limLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
		LinearLayout.LayoutParams layoutPara = (LinearLayout.LayoutParams) limLayout.getLayoutParams();
		layoutPara.width = MyApplication.screenWidth * 2 / 3;
		layoutPara.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		limLayout.setLayoutParams(layoutPara);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		title.setText("确定取消订单么？");
		dialog.findViewById(R.id.dialog_message).setVisibility(View.GONE);
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// As with completion, the cancel request is sent before the dialog closes, and its
				// reply updates the page later.
				requestCancelInterface();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 请求取消订单接口
	 */
	protected void requestCancelInterface() {
		// Unlike the other requests, this one builds the JSON envelope by hand: bizCode plus a
		// data object holding the order id and user id.
		JSONObject userData = new JSONObject();
		try {
			userData.put("bizCode", NetConstants.BIZCODE_CancelWashCar);
			JSONObject data = new JSONObject();
			data.put("orderid", orderid);
			data.put("userid", sp.getUserId());
			userData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The whole envelope travels as a single form field named "userData".
		params.addBodyParameter("userData", userData.toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/HomeService/dataService.html", params,
				new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				try {
					JSONObject resultObject = new JSONObject(result);
					// Any result other than success returns silently, and onFailure below is
					// empty, so a failed cancel leaves the page unchanged.
					if (!NetConstants.ResultCode_Successed.equals(resultObject.getString("result"))) {
						return;
					}
					String isRefund = resultObject.getString("isRefund");// 0代表订单已取消，其余代表正在走退款请求
					// Only the status text and buttons are updated here; the progress icons keep
					// their old images until the next onResume reload.
					if ("0".equals(isRefund)) {
						tvStatus.setText("订单取消");
						rlBottom.setVisibility(View.VISIBLE);
						btnByeAgain.setVisibility(View.VISIBLE);
						btnEvaluate.setVisibility(View.GONE);
						btnRightCancleOrder.setVisibility(View.GONE);
						btnLeftCancleOrder.setVisibility(View.GONE);
						btnContinuePay.setVisibility(View.GONE);
					} else {
						tvStatus.setText("退款中");
						rlBottom.setVisibility(View.VISIBLE);
						btnByeAgain.setVisibility(View.VISIBLE);
						btnEvaluate.setVisibility(View.GONE);
						btnRightCancleOrder.setVisibility(View.GONE);
						btnLeftCancleOrder.setVisibility(View.GONE);
						btnContinuePay.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(HttpException arg0, String arg1) {

			}
		});
	}

	/**
	 * 不带用户id请求取消订单接口
	 */
	protected void requestRefoundServer() {
		// Same cancel request and reply handling as requestCancelInterface, except that the data
		// object carries only the order id, not the user id.
		JSONObject userData = new JSONObject();
		try {
			userData.put("bizCode", NetConstants.BIZCODE_CancelWashCar);
			JSONObject data = new JSONObject();
			data.put("orderid", orderid);
			userData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userData", userData.toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/HomeService/dataService.html", params,
				new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println("arg0.result==========================================" + arg0.result);
				String result = arg0.result;
				try {
					JSONObject resultObject = new JSONObject(result);
					if (!NetConstants.ResultCode_Successed.equals(resultObject.getString("result"))) {
						return;
					}
					String isRefund = resultObject.getString("isRefund");// 0代表订单已取消，其余代表正在走退款请求
					if ("0".equals(isRefund)) {
						tvStatus.setText("订单取消");
						rlBottom.setVisibility(View.VISIBLE);
						btnByeAgain.setVisibility(View.VISIBLE);
						btnEvaluate.setVisibility(View.GONE);
						btnRightCancleOrder.setVisibility(View.GONE);
						btnLeftCancleOrder.setVisibility(View.GONE);
						btnContinuePay.setVisibility(View.GONE);
					} else {
						tvStatus.setText("退款中");
						rlBottom.setVisibility(View.VISIBLE);
						btnByeAgain.setVisibility(View.VISIBLE);
						btnEvaluate.setVisibility(View.GONE);
						btnRightCancleOrder.setVisibility(View.GONE);
						btnLeftCancleOrder.setVisibility(View.GONE);
						btnContinuePay.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(HttpException arg0, String arg1) {

			}
		});
	}

	
	/**
	 * Receives the payment SDK's result on the main thread, so the toasts and screen changes below
	 * run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
	        // Messages with any other what value are ignored.
	        if (msg.what == R.id.msg_sdk_pay_flag) {
	            // PayResult parses the raw result string from msg.obj into a status code and
	            // result text; only the status code is checked below.
	            PayResult payResult = new PayResult((String) msg.obj);
	            String resultInfo = payResult.getResult();
	            String resultStatus = payResult.getResultStatus();
	            // 判断resultStatus 为“9000”则代表支付成功
	            if (TextUtils.equals(resultStatus, "9000")) {
	    			toast = Toast.makeText(WashCarOrderDetailActivity.this,"支付成功", Toast.LENGTH_SHORT);
	    			toast.setGravity(Gravity.CENTER, 0, 0);
	    			toast.show();
	    			
					// On success the payment result screen is opened with the same "XC" type tag
					// used by the coin request.
					Intent successIntent = new Intent(WashCarOrderDetailActivity.this, PaySuccessActivity.class);
					successIntent.putExtra("orderType", "上门洗车");
					successIntent.putExtra("orderid", orderid);
					successIntent.putExtra("paytype", "XC");
					startActivity(successIntent);
					// Also closes the appointment screen if it is still open, so going back from
					// the result screen skips the finished booking flow.
					if (AppointmentActivity.instance != null) {
						AppointmentActivity.instance.finish();
					}
					WashCarOrderDetailActivity.this.finish();						
	            } else if (TextUtils.equals(resultStatus, "8000")) {
	    			toast = Toast.makeText(WashCarOrderDetailActivity.this,"支付结果确认中", Toast.LENGTH_SHORT);
	    			toast.setGravity(Gravity.CENTER, 0, 0);
	    			toast.show();
	            } else {
	    			toast = Toast.makeText(WashCarOrderDetailActivity.this,"支付失败", Toast.LENGTH_SHORT);
	    			toast.setGravity(Gravity.CENTER, 0, 0);
	    			toast.show();
	            }
	        }
		};
	};
	

}
