/*
 * Shows the fee details for one cleaning type. The type id and title come from the launching
 * intent's "typeId" and "type" extras, and the id is sent as clean_typeid in a POST built by
 * Parameters for the cleaning-type-info business code. The success callback fills a time and price
 * table from the record's "resTime" array, and the standard and scope texts from the first entry
 * of "resBase". The confirm button opens AppointmentActivity and closes this screen.
 */
package com.calnonor.intelligent.communit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jay.commons.net.NetManager;
import com.jay.commons.utils.DisplayUtils;
import com.calnonor.intelligent.communit.adapter.TimePriceListAdapter;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelliproperty.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CleandesActivity extends BaseActivity {

	// 保洁服务-收费详情
	
	private ListView priceList;
	private TextView serviceStandard;
	private TextView serviceArea;
	private Context context;
	private Button confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_cleanchild);
		context = this;
		// getExtras() must not be null here, so this screen has to be started with both extras
		// set.
		String typeId = getIntent().getExtras().getString("typeId");
		String type = getIntent().getExtras().getString("type");
		showLeftButton();
		setTitleName(type);
		initView();
		Map<String, String> map = new HashMap<String, String>();
		map.put("clean_typeid", typeId);
		getData(map);

	}

	private void initView() {
		serviceStandard = (TextView) findViewById(R.id.tv_service_standard);
		serviceArea = (TextView) findViewById(R.id.tv_service_area);
		priceList = (ListView) findViewById(R.id.lv_time_price);
		// Disabled and unfocusable, the list only displays rows and takes no taps or focus.
		priceList.setFocusable(false);
		priceList.setEnabled(false);
		confirm = (Button) findViewById(R.id.confirm_clean_type);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, AppointmentActivity.class));
				finish();
			}
		});
		

	}

	private void getData(Map<String, String> map) {
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_CleaningTypeInfo,
				map);
		NetManager netManager = new NetManager();
		// Every override below calls the PropertyHttpCallback base handler first, which is built
		// with this activity and true.
		netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null,
				new PropertyHttpCallback(this, true) {

					@Override
					protected void onSuccessed(ResultData resultData) {
						super.onSuccessed(resultData);
						// Only result code "0" with a record fills the screen; any other code or
						// an empty list leaves the views empty here.
						if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed) && !resultData.getResultData().isEmpty()) {
							Map<String, String> data = resultData
									.getResultData().get(0);
							// The record's string map is wrapped in a JSONObject because resTime
							// and resBase arrive as JSON text and must be parsed again as arrays.
							JSONObject dataJson = new JSONObject(data);
							try {
								JSONArray resTime = new JSONArray(
										dataJson.getString("resTime"));
								System.out.println(resTime.length() + ", "
										+ resTime.toString());
								// 列表高度按行数撑开
								int height = DisplayUtils.dip2px(context, 35);
								priceList
										.setLayoutParams(new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT, resTime.length()
														* height));
								TimePriceListAdapter adapter = new TimePriceListAdapter(
										context, resTime);
								priceList.setAdapter(adapter);

								JSONArray resBase = new JSONArray(
										dataJson.getString("resBase"));
								// Only the first resBase entry is read. An empty resBase throws
								// and is caught below, which leaves both texts unset while the
								// table is already filled.
								serviceStandard.setText(resBase
										.getJSONObject(0).getString("standard"));
								serviceArea.setText(resBase
										.getJSONObject(0).getString("scope"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					// Both failure callbacks only pass through to the base class handling.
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
