/*
 * Shows the merchant list for one service type named in the launching Intent. onCreate reads
 * typeid and typename, titles the screen with typename plus the list string, and initView posts
 * typeid under BizCode_GetServiceInfo. The callback then shows either the list or the no-data
 * panel.
 */
package com.calnonor.intelligent.communit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.adapter.LifeServiceAdapter;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelliproperty.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 *	生活服务商户列表
 */
public class ServicelistActivity extends BaseActivity {
	
	private Context context;
	private ListView serviceList;
	private String typeid;
	private String typename;
	private LinearLayout noDataLL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_single_list);
		context = this;
		// The launching Intent must carry extras with typeid and typename; they are read once here
		// and used for the title and the request.
		typeid = getIntent().getExtras().getString("typeid");
		typename = getIntent().getExtras().getString("typename");
		showLeftButton();
		setTitleName(typename+getResources().getString(R.string.list));
		initView();
	}
	
	private void initView() {
		serviceList = (ListView) findViewById(R.id.single_list_view);
		noDataLL = (LinearLayout) findViewById(R.id.ll_no_data);
		// The no-data text is set before the request so it is already in place whichever branch
		// shows the panel.
		TextView no_data_des = (TextView) findViewById(R.id.tv_no_data_des);
		no_data_des.setText(R.string.no_service_data);
		Map<String, String> map = new HashMap<String, String>();
		map.put("typeid", typeid);
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_GetServiceInfo, map);
		new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(this,true) {
			
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				// Only a success code with at least one row shows the list; an empty list, another
				// result code or onFailed all show the no-data panel.
				if(resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
					List<Map<String,String>> dataList = resultData.getResultData();
					if(dataList.isEmpty()) {
						serviceList.setVisibility(View.GONE);
						noDataLL.setVisibility(View.VISIBLE);
					} else {
						serviceList.setVisibility(View.VISIBLE);
						noDataLL.setVisibility(View.GONE);
						LifeServiceAdapter adapter = new LifeServiceAdapter(context, dataList);
						serviceList.setAdapter(adapter);
					}
				} else {
					serviceList.setVisibility(View.GONE);
					noDataLL.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			protected void onFailed(String resultCode, String msg) {
				super.onFailed(resultCode, msg);
				serviceList.setVisibility(View.GONE);
				noDataLL.setVisibility(View.VISIBLE);
			}
			
			// A transport failure leaves both views as the layout declares them.
			@Override
			public void onFailure(String err) {
				super.onFailure(err);
			}
		});
	}

}
