/*
 * Runs a two-step car-wash order. onCreate posts a unit-price request, and only its success
 * callback calls initData, so the views and click listeners are bound only after a price arrives.
 * The same callback works out how many stored coins can be spent and the actual price, keeping
 * both in fields. Tapping buy checks the plate, parking number and hour, builds an order map and
 * hands it to commitData. commitData posts the order and, on success, opens ConfirmWashCarOrder
 * with the order id, server price, actual price and coin discount, then closes this screen.
 */
package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单一：
 * 第一步：网络请求，获取洗车单价
 * 第二步：提交订单生成订单id和单价，进入订单确认界面
 */
public class AddCarActivity extends BaseActivity implements View.OnClickListener{
	private CheckBox cbIncarWash;
	private TextView tvParkingSpace, tvPlateNum, tvUnitPrice;
	private Button btnByeNow;
	private EditText etDes;//洗车说明
	private RelativeLayout rlCarInfo;
	private SpManager sp;
	/**
	 * Values sent as incar_wash, chosen from the in-car cleaning checkbox on each buy click.
	 */
	private static final String YES_IN_WASH = "1"; //车内清洁
	private static final String NO_IN_WASH = "0"; //不车内清洁
	private String IN_CAR_WASH;

	//网络提交返回结果
	private String orderid;
	private String price;
	private Toast toast;
	
	/**
	 * Set in the price callback and sent as weidou in the order map, so it reflects the coin
	 * balance at the time the price was loaded.
	 */
	private int coinsNum;//洗车订单中，使用的微豆数量
	/**
	 * Unit price minus coin discount, rounded to two decimals; computed in the price callback and
	 * later used in commitData for the confirm screen and the discount.
	 */
	private float actualPrice;//洗车订单的实际价格

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcar);
		showLeftButton();
		setTitleName(getResources().getString(R.string.add_car));
		sp = SpManager.getInstance(AddCarActivity.this);
		sp.getCoin();
		
		requestData();
		
		//服务内容
		TextView contentTV = (TextView) findViewById(R.id.contentTv);
		contentTV.setVisibility(View.VISIBLE);
		contentTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddCarActivity.this, ServiceContentActivity.class));
			}
		});
	}
	
	
	/**
	 * Called only from the unit-price success callback. Until then every view field here is null
	 * and no click listener is set.
	 */
	public void initData(String unitPrice) {
		tvPlateNum = (TextView) findViewById(R.id.tv_platenum);
		tvPlateNum.setText(sp.getPlatenum());
		tvParkingSpace = (TextView) findViewById(R.id.tv_parkingsapce);
		// 获取上一个活动传递过来的车位号，没有传递时，默认显示第一个车位号
		if (getIntent().getExtras() != null) {
			tvParkingSpace.setText(getIntent().getExtras().getString("parkingNum"));
		} else if (sp.getParkingNum().contains(",") ) {
			tvParkingSpace.setText(sp.getParkingNum().split(",")[0]);
		} else {
			tvParkingSpace.setText(sp.getParkingNum());
		}
		tvUnitPrice = (TextView) findViewById(R.id.tv_unit_price);
		tvUnitPrice.setText(unitPrice);
		etDes = (EditText) findViewById(R.id.et_des);
		cbIncarWash = (CheckBox) findViewById(R.id.cb_incar_wash);
		rlCarInfo = (RelativeLayout) findViewById(R.id.rl_carinfo);
		btnByeNow = (Button) findViewById(R.id.btn_buy_now);
		
		rlCarInfo.setOnClickListener(this);
		btnByeNow.setOnClickListener(this);
	}
	
	/**
	 * 请求数据
	 */
	private void requestData() {
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_CarWash_Unit_price,null);
		
		new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null,
			new PropertyHttpCallback(AddCarActivity.this, true) {
					@Override
					protected void onSuccessed(ResultData resultData) {
						super.onSuccessed(resultData);
						if (NetConstants.ResultCode_Successed.equals(resultData.getResultCode())) {
							System.out.println("resultData.getResultCode==========0000=========================="+resultData.getResultCode());
							//获取洗车单价
							String unitPrice = resultData.getResultData().get(0).get("price");
							//计算实际支付的钱：微豆每个抵扣0.1，最多抵扣原价的一半
							float orderPrice = Float.valueOf(unitPrice);
							// Rounds to two decimals: 12.3456 becomes 1234.56, rounds to 1235, and
							// ends as 12.35.
							orderPrice = (float) Math.round(orderPrice * 100) / 100;//四舍五入保留两位小数
							
							// Each coin offsets 0.1 of the price, capped at half the price. For a
							// price of 20 and 50 coins, the offset is 5, which is under the cap of
							// 10, so all 50 coins are used and actualPrice is 15.00. For a price
							// of 10 and 80 coins, the offset of 8 is cut to 5 and coinsNum is
							// reduced to match.
							float allOffSet = (float) (Integer.valueOf(sp.getCoin())*0.1);
							if(allOffSet > orderPrice/2){
								allOffSet = orderPrice/2;
								coinsNum = (int) ((orderPrice/2)/0.1);
							}else{
								coinsNum = Integer.valueOf(sp.getCoin());
							}
							allOffSet = (float) Math.round(allOffSet * 100) / 100;
							
							//计算实际价格，四舍五入，保留两位有效小数点
							actualPrice = orderPrice - allOffSet;
							actualPrice = (float) Math.round(actualPrice * 100) / 100;
							initData(unitPrice);
						}
					}
			
					@Override
					protected void onFailed(String resultCode, String msg) {
						super.onFailed(resultCode, msg);
					}
			});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_carinfo:
			// Leaves this screen, so the price is requested again the next time it opens.
			startActivity(new Intent(this, CarInfoActivity.class));
			this.finish();
			break;
		case R.id.btn_buy_now: {
			if (tvPlateNum.getText().toString().isEmpty()) {
				toast = Toast.makeText(this, "车牌号码不能为空", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (tvParkingSpace.getText().toString().isEmpty()) {
				toast = Toast.makeText(this, "车位号不能为空", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				//判断时间
				Date date = new Date(System.currentTimeMillis());
				// Orders are accepted from 7:00 through 19:59 device local time, because
				// getHours() of 19 still passes.
				if(date.getHours()>=7 && date.getHours()<=19){
					//判断checkbox
					if(cbIncarWash.isChecked()){
						IN_CAR_WASH = YES_IN_WASH;
					}else{
						IN_CAR_WASH = NO_IN_WASH;
					}
					System.out.println("=========1.判断checkbox==============================================");
			
					Map<String, String> orderMap = new HashMap<String, String>();
					orderMap.put("username", sp.getUserName());
					// finish_time is always sent empty from here.
					orderMap.put("finish_time", "");
					orderMap.put("desc_info", etDes.getText().toString());//洗车说明
					orderMap.put("incar_wash", IN_CAR_WASH);//车内清洁
					orderMap.put("carNo", tvPlateNum.getText().toString());
					orderMap.put("parkingNo", tvParkingSpace.getText().toString());//车位号码
					orderMap.put("userid", sp.getUserId());//userid
			
					orderMap.put("weidou", String.valueOf(coinsNum));//微豆数量
					
					commitData(orderMap);
					
				}else{
					//不在服务时间内，不能进入订单页面
					toast = Toast.makeText(this, "洗车小哥已下班，明日为您服务哦", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			break;
		}
		}
	}

	
	/**
	 * 提交数据到服务器
	 * 保存请求到的单号和单价
	 */
	private void commitData(Map<String, String> orderMap) {
		System.out.println("==========commitData(orderMap)=======================================================");
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_CarWashStep2, orderMap);
		
		new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null,
			new PropertyHttpCallback(AddCarActivity.this, true) {
					@Override
					protected void onSuccessed(ResultData resultData) {
						super.onSuccessed(resultData);
						if (NetConstants.ResultCode_Successed.equals(resultData.getResultCode())) {
							System.out.println("resultData.getResultCode==========111=========================="+resultData.getResultCode());
							//获得订单id和单价
							//列表，实体到json。
							List<Map<String, String>> data = resultData.getResultData();
							// Wraps the list of result rows as JSON so the first row's orderid and
							// price can be read with getString. A missing key throws
							// JSONException, which only prints a trace and leaves the user on this
							// screen.
							JSONArray array = new JSONArray(data);
							JSONObject jsonObject;
							try {
								jsonObject = array.getJSONObject(0);
								orderid = jsonObject.getString("orderid");
								price = jsonObject.getString("price");
								
								//进入确认订单界面，携带信息：单号，价格
								Intent intent = new Intent(getApplicationContext(), ConfirmWashCarOrder.class);
								intent.putExtra("orderid", orderid);
								intent.putExtra("actualPrice", actualPrice);
								intent.putExtra("price", Float.valueOf(price));
								// Discount shown on the confirm screen: server price minus the
								// locally computed actual price, e.g. 20 - 15 = 5.
								float coinReplacePrice = Float.valueOf(price) -actualPrice;
								intent.putExtra("coinReplacePrice", coinReplacePrice);
								startActivity(intent);
								finish();
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							toast = Toast.makeText(AddCarActivity.this, "提交订单失败，请检查网络后重试", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
			
					@Override
					protected void onFailed(String resultCode, String msg) {
						super.onFailed(resultCode, msg);
						toast = Toast.makeText(AddCarActivity.this, "提交订单失败，请检查网络后重试", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
			});
	}
}
