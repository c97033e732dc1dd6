/*
 * Lets the user pick a building and then a room from two server-fed lists, and keeps the picks in
 * SpManager. getData loads the top level into the left list. Tapping a left row stores its textval
 * as the building number and calls showRightData, which loads that row's children into the right
 * list. Tapping a right row stores the room number and room tree id. Every way out (title-bar
 * button, confirm, back key) opens BindingActivity with hasRoomTreeId true and finishes this
 * screen.
 */
package com.calnonor.intelligent.communit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.adapter.LocationListAdapter;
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

/**
 * 选择地址
 */
public class SelectActivity extends BaseActivity {

	private Context context;
	private TextView locationNowTV;
	private ListView leftLocationLV;
	private ListView rightLocationLV;
	/**
	 * Rows from getData's response; the left list's click handler and showRightData index into it
	 * by position, so it must be filled before either runs.
	 */
	private List<Map<String, String>> dataMapList;
	/**
	 * Preference store written on each tap with the chosen building, room and room tree id.
	 */
	private SpManager sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_select);
		context = this;
		sp = SpManager.getInstance(context);
		initView();
	}

	private void initView() {
		// finish() after starting BindingActivity keeps this screen off the back stack; confirm
		// and the back key do the same.
		showLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BindingActivity.class);
				intent.putExtra("hasRoomTreeId", true);
				context.startActivity(intent);
				finish();
			}
		});
		TextView confirm = (TextView) findViewById(R.id.confirmTV);
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BindingActivity.class);
				intent.putExtra("hasRoomTreeId", true);
				context.startActivity(intent);
				finish();
			}
		});
		setTitleName("楼栋房号");
		findViewById(R.id.location_now_tv);
		locationNowTV = (TextView) findViewById(R.id.location_now_tv);
		// Starts as the bare community name; list taps append the building and room to it.
		locationNowTV.setText(R.string.community_name);
		leftLocationLV = (ListView) findViewById(R.id.left_location_lv);
		rightLocationLV = (ListView) findViewById(R.id.right_location_lv);
		getData();
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		// A parent id of "1" asks for the top level; showRightData reuses the same business code
		// with a tapped row's id as the parent.
		map.put("father_typeid", "1");
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_GetVillageInfo, map);
		new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(this, true) {
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				// A non-success result code leaves the left list without an adapter, and onFailure
				// adds nothing beyond PropertyHttpCallback's own handling.
				if (NetConstants.ResultCode_Successed.equals(resultData.getResultCode())) {
					dataMapList = resultData.getResultData();
					LocationListAdapter adapter = new LocationListAdapter(context, dataMapList);
					leftLocationLV.setAdapter(adapter);
					leftLocationLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// For example, a tapped row with textval "A1" makes the label the
							// community name followed by "A1".
							locationNowTV.setText(getResources().getString(R.string.community_name) + dataMapList.get(position).get("textval"));
							sp.setBuildnum(dataMapList.get(position).get("textval"));
							showRightData(position);
						}
					});
				}
			}
			@Override
			public void onFailure(String err) {
				super.onFailure(err);
			}
		});
	}

	private void showRightData(int position) {
		Map<String, String> map = new HashMap<String, String>();
		// The tapped row's id becomes the parent id, so the right list shows that row's children.
		map.put("father_typeid", dataMapList.get(position).get("id"));
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_GetVillageInfo, map);
		new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(this, true) {
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				if (NetConstants.ResultCode_Successed.equals(resultData.getResultCode())) {
					final List<Map<String, String>> rDataMapList = resultData.getResultData();
					// An empty or failed response clears the right list, so rooms from the
					// previously tapped building never stay visible under a new one.
					if (rDataMapList.size() != 0) {
						LocationListAdapter adapter = new LocationListAdapter(context, rDataMapList);
						rightLocationLV.setAdapter(adapter);
						rightLocationLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The building part comes from the stored build number, so it
								// reflects the last left-list tap.
								locationNowTV.setText(getResources().getString(R.string.community_name) + sp.getBuildNum() + rDataMapList.get(position).get("textval"));
								sp.setHomenum(rDataMapList.get(position).get("textval"));
								sp.setRoomTreeId(rDataMapList.get(position).get("id"));
							}
						});
					} else {
						rightLocationLV.setAdapter(null);
					}
				} else {
					rightLocationLV.setAdapter(null);
				}
			}
			
			@Override
			protected void onFailed(String resultCode, String msg) {
				super.onFailed(resultCode, msg);
				rightLocationLV.setAdapter(null);
			}

			@Override
			public void onFailure(String err) {
				super.onFailure(err);
				rightLocationLV.setAdapter(null);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true) so the system does not also close the screen; any other key
		// returns false without calling super.
		boolean flag = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent(context, BindingActivity.class);
			intent.putExtra("hasRoomTreeId", true);
			context.startActivity(intent);
			finish();
		} else {
			flag = false;
		}
		return flag;
	}
}
