/*
 * Lists the user's property orders for one of two states, chosen by a pair of radio buttons that
 * post a list request with state "0" or "1". The response either fills the list or shows the
 * no-data panel. Tapping a row posts a detail request and opens PropertyDetailActivity with the
 * fields of the first returned record. dataList is shared between the list callback and the row
 * click, so rows can only be clicked after a non-empty response has been stored. initView runs on
 * every onResume, so views are found and listeners attached again each time the screen returns.
 */
package com.calnonor.intelligent.communit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.adapter.ProOrderListAdapeter;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ProOrderListActivity extends BaseActivity{
	
	private Context context;
	private ListView orderDataLV;
	private LinearLayout noDataLL;
	private SpManager sp;
	/**
	 * Rows of the latest successful non-empty list response; getDetail reads the orderid at the
	 * clicked position from here, so it must stay in step with the adapter that is currently set.
	 */
	private List<Map<String, String>> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_order_list);
		context = this;
		sp = SpManager.getInstance(this);
		showLeftButton();
		setTitleName(getResources().getString(R.string.mine_property));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume rather than once in onCreate, so coming back from the detail screen
		// reloads the list for whichever tab is checked.
		initView();
	}
	
	private void initView() {
		orderDataLV = (ListView)findViewById(R.id.lv_order_data);
		noDataLL = (LinearLayout)findViewById(R.id.ll_no_data);

		RadioButton leftRb = (RadioButton)findViewById(R.id.rb_left);
		leftRb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Acts only when the button becomes checked, so switching tabs sends one request
				// for the new tab and none for the tab being unchecked.
				if (isChecked) requestData("0");
			}		
		});
		RadioButton rightRb = (RadioButton)findViewById(R.id.rb_right);
		rightRb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) requestData("1");
			}
		});
		// Attaching a listener does not report the current checked state, so the first load for an
		// already checked left tab is requested here; if neither button is checked, nothing loads
		// until the user picks one.
		if (leftRb.isChecked()) requestData("0");
	}

	/**
	 * state is final so the adapter and the row-click handler created in the callback use the tab
	 * that made this request.
	 */
	private void requestData(final String state){
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderstate", state);
		map.put("roomid", sp.getRoomId());
		map.put("userName", sp.getUserName());
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_GetPropertyList, map);

		NetManager manager = new NetManager();
		manager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(this, true){
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				// A success code shows the list and then falls back to the no-data panel if the
				// result is empty; any other code, or a failure, also shows the no-data panel.
				if(resultData.getResultCode().equals(NetConstants.ResultCode_Successed)){
					orderDataLV.setVisibility(View.VISIBLE);
					noDataLL.setVisibility(View.GONE);
					// On an empty result the previous adapter and dataList are left in place, only
					// hidden.
					if (resultData.getResultData().isEmpty()) {
						orderDataLV.setVisibility(View.GONE);
						noDataLL.setVisibility(View.VISIBLE);
					} else {
						dataList = resultData.getResultData();
						// A new adapter is built for every response, and the tab state is passed
						// so rows can be shown per tab.
						orderDataLV.setAdapter(new ProOrderListAdapeter(context, dataList, state));
						orderDataLV.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								getDetail(position, state);
							}
						});
					}
				} else {
					orderDataLV.setVisibility(View.GONE);
					noDataLL.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			protected void onFailed(String resultCode, String msg) {
				super.onFailed(resultCode, msg);
				orderDataLV.setVisibility(View.GONE);
				noDataLL.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Builds the detail request from the clicked row's orderid and the stored user id; on a
	 * success code, the first record's fee fields are copied into extras, renamed from the
	 * response keys, and PropertyDetailActivity is started; other codes do nothing beyond the base
	 * callback.
	 */
	private void getDetail(int position, final String state){
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", dataList.get(position).get("orderid"));
		map.put("userid", sp.getUserId());
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_GetPropertyDetail, map);

		NetManager manager = new NetManager();
		manager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(this, true){
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				if(resultData.getResultCode().equals(NetConstants.ResultCode_Successed)){
					Intent intent = new Intent(context, PropertyDetailActivity.class);
					intent.putExtra("orderid", resultData.getResultData().get(0).get("orderid"));
					intent.putExtra("feeGarbage", resultData.getResultData().get(0).get("fee_garbage"));
					intent.putExtra("feeLift", resultData.getResultData().get(0).get("fee_lift"));
					intent.putExtra("feeCar", resultData.getResultData().get(0).get("fee_car"));
					intent.putExtra("feeHot", resultData.getResultData().get(0).get("fee_hot"));
					intent.putExtra("feeManage", resultData.getResultData().get(0).get("fee_manage"));
					intent.putExtra("prepaidm", resultData.getResultData().get(0).get("prepaidm"));
					intent.putExtra("weidou", resultData.getResultData().get(0).get("weidou"));
					// The tab state is forwarded so the detail screen knows which list the order
					// came from.
					intent.putExtra("state", state);
					startActivity(intent);
				}
			}
		});
	}

}
