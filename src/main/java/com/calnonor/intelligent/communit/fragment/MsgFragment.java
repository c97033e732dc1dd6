/*
 * Shows the user's message list and opens the matching detail screen when a row is tapped. When
 * the view is created, it posts a request carrying the stored user name and fills the ListView
 * from the reply rows. A tap picks the target activity from words in the row's "title" and passes
 * its "orderid" on. Property rows need a second request, getPropertyOrder, whose reply fills the
 * extras for PropertyDetailActivity. onCreateView must set context and sp before initViews runs,
 * because the request and its callbacks read both.
 */
package com.calnonor.intelligent.communit.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.ComplainDetailActivity;
import com.calnonor.intelligent.communit.HomeCleanDetailActivity;
import com.calnonor.intelligent.communit.NoticeDetailActivity;
import com.calnonor.intelligent.communit.PropertyDetailActivity;
import com.calnonor.intelligent.communit.RepairDetailActivity;
import com.calnonor.intelligent.communit.WashCarOrderDetailActivity;
import com.calnonor.intelligent.communit.adapter.MsgListAdapter;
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

public class MsgFragment extends Fragment implements View.OnClickListener{
	private ListView msgListView;
	/**
	 * Source of the user name sent with the list request and the user id sent with the property
	 * request; set in onCreateView.
	 */
	private SpManager sp;
	/**
	 * Kept so the async callbacks and the click listener can build Intents after onCreateView has
	 * returned.
	 */
	private Context context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		sp = SpManager.getInstance(getActivity());
		View view= inflater.inflate(R.layout.fragment_msg, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onClick(View v) {
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	private void initViews(View view) {
		((TextView) view.findViewById(R.id.titleTv)).setText(R.string.tab_msg);
		msgListView = (ListView) view.findViewById(R.id.msg_lv);
		// The list is fetched each time the view is created; onResume does not refresh it.
		requestData();
	}
	private void requestData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", sp.getUserName());
		System.out.println("sp.getUserName(): "+sp.getUserName());
		// 消息中心
		List<NameValuePair> params = Parameters.getRequsetJson("1200", map);

		NetManager netManager = new NetManager();

		String url = NetConstants.Url;
		// Passing false means no progress dialog while the list loads.
		netManager.httpPost(url, null, params, null, new PropertyHttpCallback(getActivity(), false) {
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);

				String resultCode = resultData.getResultCode();//根据返回的值的中的result=？，进行下一步操作

				// The base callback calls onSuccessed for "0", "1" and
				// ResultCode_CommitPaymentError, so this check limits list display to "0"; any
				// other code leaves the list empty.
				if (resultCode.equals(NetConstants.ResultCode_Successed)) {
					// Each row is a String map built by PropertyHttpCallback. It must be final so
					// the click listener can capture it.
					final List<Map<String,String>> dataList = resultData.getResultData();
					msgListView.setAdapter(new MsgListAdapter(context,dataList));
					msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							 // Every row must carry a "title". The checks are separate ifs, not
							 // else-if, so a title holding two of these keywords starts both
							 // screens.
							 if (dataList.get(position).get("title").contains("社区公告")) {
								 Intent intent = new Intent(context, NoticeDetailActivity.class);
								 // The extra key differs per target: newsid, repairid, complainid
								 // or orderid. It must match what each detail activity reads.
								 intent.putExtra("newsid",dataList.get(position).get("orderid"));
								 context.startActivity(intent);
							}
							 if (dataList.get(position).get("title").contains("物业")) {
								 // Property rows open no screen here; the screen opens only after
								 // the detail request succeeds.
								 getPropertyOrder(dataList.get(position).get("orderid"));
							}
							 if (dataList.get(position).get("title").contains("报修")) {
								 //获取订单号
								 // 把订单号传到下一个activity
								 Intent intent = new Intent(context, RepairDetailActivity.class);
								 intent.putExtra("repairid",dataList.get(position).get("orderid"));
								startActivity(intent);
								
							}
							 if (dataList.get(position).get("title").contains("投诉")) {
								 Intent intent = new Intent(context, ComplainDetailActivity.class);
								 intent.putExtra("complainid",dataList.get(position).get("orderid"));
								startActivity(intent);
							}
							 if (dataList.get(position).get("title").contains("保洁")) {
								 Intent intent = new Intent(context, HomeCleanDetailActivity.class);
								 intent.putExtra("orderid",dataList.get(position).get("orderid"));
								startActivity(intent);
							}
							 if (dataList.get(position).get("title").contains("洗车")) {
								 Intent intent = new Intent(context,WashCarOrderDetailActivity.class);
								 intent.putExtra("orderid",dataList.get(position).get("orderid"));
								startActivity(intent);
							}
						}
					});
				}
			}



		});
	}
	/**
	 * Fetches one property order by orderid and the stored user id, then opens
	 * PropertyDetailActivity with its fees. Passing true shows a progress dialog, which the base
	 * callback closes on every outcome.
	 */
	private void getPropertyOrder(String orderid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", orderid);
		map.put("userid", sp.getUserId());
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_GetPropertyDetail, map);

		NetManager netManager = new NetManager();

		String url = NetConstants.Url;
		netManager.httpPost(url, null, params, null, new PropertyHttpCallback(getActivity(), true) {

			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);

				String resultCode = resultData.getResultCode();//根据返回的值的中的result=？，进行下一步操作

				if (resultCode.equals(NetConstants.ResultCode_Successed)) {
					Map<String, String> datamap;
					// Only the first row is used. The reply must contain at least one row, or
					// get(0) throws.
					datamap = resultData.getResultData().get(0);

					Intent intent = new Intent(context,PropertyDetailActivity.class);
					// Server keys such as fee_garbage are renamed to camelCase extras. "state" is
					// always the fixed string "1", not a value from the reply.
					intent.putExtra("orderid", datamap.get("orderid"));
					intent.putExtra("feeGarbage", datamap.get("fee_garbage"));
					intent.putExtra("feeLift", datamap.get("fee_lift"));
					intent.putExtra("feeCar", datamap.get("fee_car"));
					intent.putExtra("feeHot", datamap.get("fee_hot"));
					intent.putExtra("feeManage", datamap.get("fee_manage"));
					intent.putExtra("prepaidm", datamap.get("prepaidm"));
					intent.putExtra("weidou", datamap.get("weidou"));
					intent.putExtra("state", "1");
					startActivity(intent);

				}
			}

			// Both failure overrides only call super, so a failed request closes the dialog and
			// shows the user nothing.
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
