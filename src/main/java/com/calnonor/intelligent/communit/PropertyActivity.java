/*
 * Shows the current room's property fees and lets the user prepay through Alipay. On each resume,
 * getData posts a payment-info request. The success code shows a list of arrears, and result code
 * "1" shows the prepay panel with the standard price and a picker of month options. The picker
 * stores selectedStr and douNum; confirming writes selectedStr into payLengthTV; pay reads the
 * month count back from that text, multiplies it by total_cost, and posts an order-confirm
 * request. The returned orderid goes to AlipayManager, whose result comes back through the
 * handler. dataMap, selectedStr and douNum are shared across these steps.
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
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.AlipayManager;
import com.alipay.sdk.pay.PayResult;
import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.adapter.PropertyFeeListAdapter;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.myview.PickerView;
import com.calnonor.intelligent.communit.myview.PickerView.onSelectListener;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.StringUtils;
import com.calnonor.intelligent.communit.utils.ViewUtils;
import com.calnonor.intelliproperty.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class PropertyActivity extends BaseActivity implements OnClickListener{
	
	private Context context;
	private TextView payStandardTV,payLengthTV;
	private LinearLayout payAdvanceLL,payLengthChoiceLL;
	private SpManager sp;
	private ListView arrearageLV;
	private PickerView payLengthChoicePV;
	/**
	 * First record of a result-code "1" response; read by the pay-standard click and by pay(), and
	 * null until such a response arrives.
	 */
	private Map<String, String> dataMap;
	/**
	 * Both are null until the picker reports a selection; selectedStr is the month label shown
	 * after confirm, and douNum is sent with the order and shown after payment.
	 */
	private String selectedStr,douNum;
	private ArrayList<String> payAdvanceDesList;

	private Toast toast;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == R.id.msg_sdk_pay_flag){
				PayResult payResult = new PayResult((String) msg.obj);

				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					toast = Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// Same fallback as in pay(), used when no picker selection was ever made.
					if(douNum == null) douNum = "40";
					ViewUtils.createGiveDouDialog(PropertyActivity.this, douNum, true);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						toast = Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						toast = Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_fee);
		
		context = this;
		sp = SpManager.getInstance(context);
		
		initView();
	}

	private void initView() {
		showLeftButton();
		setTitleName(getResources().getString(R.string.property_pay));
		TextView roomName = (TextView)findViewById(R.id.tv_room_name);
		// Build number and home number are joined with no separator.
		roomName.setText(sp.getBuildNum() + sp.getHomenum());
		
		// Area and parking number are set only when non-empty, so the layout's own text stays
		// otherwise; the owner name is always set.
		if(!sp.getAera().equals("")) ((TextView)findViewById(R.id.tv_house_area)).setText(sp.getAera() + "㎡");
		if(!sp.getParkingNum().equals("")) ((TextView)findViewById(R.id.tv_parking_num)).setText(sp.getParkingNum());
		((TextView)findViewById(R.id.tv_owner_name)).setText(sp.getOwnerName());
		// 提前缴费父容器
		payAdvanceLL = (LinearLayout) findViewById(R.id.ll_pay_advance);
		// Only cancel and confirm are wired here; the three prepay tap targets are wired after a
		// "1" response, so paying cannot start before dataMap is loaded.
		findViewById(R.id.tv_length_choice_cancel).setOnClickListener(this);
		findViewById(R.id.tv_length_choice_confirm).setOnClickListener(this);
		payStandardTV = (TextView) findViewById(R.id.tv_pay_standard);
		payLengthTV = (TextView) findViewById(R.id.tv_pay_length);
		payLengthChoiceLL = (LinearLayout) findViewById(R.id.ll_pay_length_choice);
		payLengthChoicePV = (PickerView) findViewById(R.id.pv_pay_length_choice);
		arrearageLV = (ListView) findViewById(R.id.lv_arrearage);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so the screen reflects payments made in the meantime.
		getData();
	}

	/**
	 * 获取物业服务，在线缴费信息
	 */
	private void getData(){

		Map<String, String> map = new HashMap<String, String>();
		System.out.println("roomid: " + sp.getRoomId());
		map.put("userName", sp.getUserName());
		map.put("roomid", sp.getRoomId());
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_GetPaymentInfo, map);

		NetManager manager = new NetManager();
		manager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(this, true){
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				// Two independent checks: the success code shows the arrears list, "1" shows the
				// prepay panel, and any other code leaves visibility as it was.
				if(resultData.getResultCode().equals(NetConstants.ResultCode_Successed)){
					arrearageLV.setVisibility(View.VISIBLE);
					payAdvanceLL.setVisibility(View.GONE);
					
					List<Map<String, String>> arrearageList = resultData.getResultData();
					arrearageLV.setAdapter(new PropertyFeeListAdapter(context,arrearageList));
				}
				if(resultData.getResultCode().equals("1")){			
					arrearageLV.setVisibility(View.GONE);
					payAdvanceLL.setVisibility(View.VISIBLE);
					
					dataMap = resultData.getResultData().get(0);
					String payStandard = dataMap.get("total_cost");

					// 收费标准价格
					payStandardTV.setText(payStandard + getResources().getString(R.string.pay_standard_sign));

					// 缴费时长选择
					List<String> monthDataList = resultData.getMonthdata();
					payAdvanceDesList = new ArrayList<String>();
					for(int i = 0;i<monthDataList.size();i++){
						// Each monthdata entry is split on a comma: the first part replaces every
						// "x" in the pay_advance_des template and the second part replaces every
						// "y"; for example "3,120" puts 3 where x was and 120 where y was.
						String payAdvanceDes = getResources().getString(R.string.pay_advance_des).replace("x", monthDataList.get(i).split(",")[0]).replace("y", monthDataList.get(i).split(",")[1]);
						payAdvanceDesList.add(payAdvanceDes);
					}

					payLengthChoicePV.setData(payAdvanceDesList);
					payLengthChoicePV.setSelected(0);
					payLengthChoicePV.setOnSelectListener(new onSelectListener() {
						@Override
						public void onSelect(String text) {
							// Text is split on the full-width "（": for text shaped "A（B）",
							// selectedStr becomes StringUtils.getNum of A followed by "个月", and
							// douNum becomes StringUtils.getNum of B.
							selectedStr = StringUtils.getNum(text.split("（")[0])+ "个月";
							douNum = StringUtils.getNum(text.split("（")[1]);
						}
					});
					
					findViewById(R.id.ll_pay_standard).setOnClickListener(PropertyActivity.this);
					findViewById(R.id.ll_pay_length).setOnClickListener(PropertyActivity.this);
					findViewById(R.id.btn_pay_now).setOnClickListener(PropertyActivity.this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.ll_pay_standard:
			// This listener is attached only after dataMap is set, so the extras are normally
			// filled; isBottomShow false is passed so the detail screen is opened in view-only
			// form.
			Intent intent = new Intent(context, PropertyDetailActivity.class);
			if(dataMap != null){
				intent.putExtra("listid", dataMap.get("id"));
				intent.putExtra("feeGarbage", dataMap.get("fee_garbage"));
				intent.putExtra("feeLift", dataMap.get("fee_lift"));
				intent.putExtra("totalfee", dataMap.get("total_cost"));
				intent.putExtra("feeCar", dataMap.get("fee_car"));
				intent.putExtra("feeHot", dataMap.get("fee_hot"));
				intent.putExtra("feeManage", dataMap.get("fee_manage"));
				intent.putExtra("roomID", dataMap.get("roomID"));
				intent.putExtra("isBottomShow", false);
			}
			startActivity(intent);
			break;
		case R.id.ll_pay_length:
			if(payLengthChoiceLL.getVisibility() != View.VISIBLE) payLengthChoiceLL.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_pay_now:
			// Payment is refused while payLengthTV still shows the placeholder, which lasts until
			// confirm has been tapped at least once.
			if(payLengthTV.getText().toString().equals(getResources().getString(R.string.pay_length_choice))){
				toast =Toast.makeText(context, R.string.pay_length_choice, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,  0,0);  
				toast.show();
			}else{
				pay();
			}				
			break;
		case R.id.tv_length_choice_cancel:
			payLengthChoiceLL.setVisibility(View.GONE);
			break;
		case R.id.tv_length_choice_confirm:
			payLengthChoiceLL.setVisibility(View.GONE);
			// Confirming without moving the picker shows "1个月" and leaves douNum null, so pay()
			// applies its fallback.
			if(selectedStr == null) payLengthTV.setText("1个月");
			else payLengthTV.setText(selectedStr);
			payLengthTV.setTextColor(getResources().getColor(R.color.text_dark));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 缴费
	 */
	private void pay() {
		
		// The month count is parsed back from the shown label, e.g. "3个月" gives 3; BigDecimal
		// keeps the product exact, e.g. total_cost "120.50" times 3 gives "361.50".
		int months = Integer.valueOf(StringUtils.getNum(payLengthTV.getText().toString()));
		final String totalStr = new BigDecimal(dataMap.get("total_cost")).multiply(new BigDecimal(months)).toString();

		Map<String, String> map = new HashMap<String, String>();
		if(douNum == null) douNum = "40";
		map.put("userName", sp.getUserName());
		map.put("roomid", sp.getRoomId());
		// The month count is taken from the label again, as a string, so it matches the value used
		// for totalStr.
		map.put("months", StringUtils.getNum(payLengthTV.getText().toString()));
		map.put("totalStr", totalStr);
		map.put("weidou", douNum);
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_ConfirmOrderInfo, map);

		NetManager manager = new NetManager();
		manager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(this, true){
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				// The first record's orderid is paid with totalStr as the amount; the payment
				// result arrives later as a message to the handler, not in this callback.
				if(resultData.getResultCode().equals(NetConstants.ResultCode_Successed)){
					String orderid = resultData.getResultData().get(0).get("orderid");	
					AlipayManager alipayManager = new AlipayManager(PropertyActivity.this, handler);
					alipayManager.pay(orderid, "物业缴费", "物业", totalStr, "http://203.0.113.10:8080/HomeService/Alipay/notify_url.jsp");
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
}
