/*
 * Shows the community notice list fetched from the server, or a no-data panel when there is
 * nothing to show. onCreate sets up the screen and calls initView. initView posts a
 * NetConstants.BizCode_GetNoticeList request with no extra fields through NetManager. On a
 * successful result code with at least one row, the rows go to NoticeListAdapeter and a click
 * handler opens NoticeDetailActivity with that row's newsid. Every other outcome hides the list
 * and shows noDataLL.
 */
package com.calnonor.intelligent.communit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.adapter.NoticeListAdapeter;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelliproperty.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class NoticeActivity extends BaseActivity {

	private Context context;
	private ListView noticeLV;
	private List<Map<String, String>> dataList;
	private LinearLayout noDataLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_community_notice);
		context = this;
		showLeftButton();
		setTitleName(getResources().getString(R.string.communityNotic));

		initView();
	}

	private void initView() {
		noticeLV = (ListView) findViewById(R.id.lv_notice);
		noDataLL = (LinearLayout) findViewById(R.id.ll_no_data);

		// The map is empty, so the notice list request carries no data fields besides its bizCode.
		Map<String, String> map = new HashMap<String, String>();
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_GetNoticeList, map);

		NetManager nm = new NetManager();
		nm.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null,
				new PropertyHttpCallback(this, true) {

					@Override
					protected void onSuccessed(ResultData resultData) {
						super.onSuccessed(resultData);
						// Only ResultCode_Successed counts as success; any other result code takes
						// the no-data branch below.
						if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
							dataList = resultData.getResultData();
							if (!dataList.isEmpty()) {
								noticeLV.setAdapter(new NoticeListAdapeter(context, dataList));
								// The click listener is attached only once rows exist, and it
								// reads the newsid key from the map of the tapped row.
								noticeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										Intent intent = new Intent(context, NoticeDetailActivity.class);
										intent.putExtra("newsid", dataList.get(position).get("newsid"));
										startActivity(intent);
                                    }
								});
								noticeLV.setVisibility(View.VISIBLE);
								noDataLL.setVisibility(View.GONE);
							} else {
								noticeLV.setVisibility(View.GONE);
								noDataLL.setVisibility(View.VISIBLE);
							}
						} else {
							noticeLV.setVisibility(View.GONE);
							noDataLL.setVisibility(View.VISIBLE);
						}
					}

					// onFailed and onFailure both fall back to the no-data panel, so a server
					// error code and a transport failure look the same on screen.
					@Override
					protected void onFailed(String resultCode, String msg) {
						super.onFailed(resultCode, msg);
						noticeLV.setVisibility(View.GONE);
						noDataLL.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(String err) {
						super.onFailure(err);
						noticeLV.setVisibility(View.GONE);
						noDataLL.setVisibility(View.VISIBLE);
					}
				});

	}
}
