/*
 * Lists the signed-in user's complaints fetched from the property service and sends taps on to the
 * detail, new-complaint and evaluation screens. Each onResume posts the stored user name, and the
 * callback either binds the returned rows to MyComplaintListAdapter or swaps in the no-data
 * layout. Rows are maps of string fields whose keys ("id", "oderid", "processor" and others) must
 * match both what the server sends and what the launched screens read. A separate path, from
 * initDialog through handler, posts a confirm-finish request for one complaint and reloads the
 * list when the server reports success.
 */
package com.calnonor.intelligent.communit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.URLDecodeUtils;
import com.calnonor.intelliproperty.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ComplaintActivity extends BaseActivity {

	private ListView lvComplaint;
	private LinearLayout llNoData;
	private ImageButton ivAdd;

	/**
	 * Replaced as a whole by each successful response; the item click listener indexes into it by
	 * list position, so it must be the same list the current adapter was built from.
	 */
	private List<Map<String, String>> resultDataList;

	/**
	 * getView overwrites these fields for every row it binds, so they hold the last bound row
	 * rather than the tapped one; click handlers read the row map by position instead.
	 */
	private String complainid;// 投诉ID
	private String processor;// 投诉处理人
	private String processorTel;// 投诉处理人的电话号码
	private String orderid;// 投诉的订单号
	private String addtime;// 投诉的提交时间
	private String status;// 投诉的处理状态
	private String type;// 投诉类型
	private Context context;
	private SpManager sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		context = this;
		sp = SpManager.getInstance(this);
		showLeftButton();
		setTitleName(getResources().getString(R.string.complaint));

		lvComplaint = (ListView) findViewById(R.id.lv_complaint);// 用于显示数据的listview
		llNoData = (LinearLayout) findViewById(R.id.ll_no_data);// 没有数据时提示信息的布局

		// The list is not refreshed here after the form closes; onResume reloads it when this
		// screen returns.
		ivAdd = getAdd();
		ivAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						CommitComplaintActivity.class));
			}
		});

		lvComplaint
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getApplicationContext(),
								ComplainDetailActivity.class);
						// Extra names differ from row keys: row "id" is sent as "complainid", and
						// row "oderid" is sent as "orderid".
						intent.putExtra("complainid",
								resultDataList.get(position).get("id"));
						intent.putExtra("orderid",
								resultDataList.get(position).get("oderid"));
						intent.putExtra("processor",
								resultDataList.get(position).get("processor"));
						startActivity(intent);
						System.out
								.println("==============complainid============================"
										+ resultDataList.get(position).get("id"));
						System.out
								.println("==============orderid============================"
										+ resultDataList
												.get(position)
												.get("oderid"));
						System.out
								.println("==============processor============================"
										+ resultDataList.get(position).get(
												"processor"));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the list after returning from the
		// complaint form, the detail screen or the evaluation screen.
		requestData();
	}

	private void requestData() {
		Map<String, String> requstMap = new HashMap<>();
		// The stored user name is the only request field; the business code selects the
		// complaint-list query.
		requstMap.put("userName", sp.getUserName());
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_GetComplaintList,
				requstMap);
		NetManager netManager = new NetManager();
		netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null,
				new PropertyHttpCallback(this, true) {
					@Override
					protected void onSuccessed(ResultData resultData) {
						super.onSuccessed(resultData);
						// With the constant on the left, a null result code takes the else branch
						// instead of throwing.
						if (NetConstants.ResultCode_Successed.equals(resultData.getResultCode())) {
							System.out
									.println("++++++++++++投诉列表+++++resultData.getResultCode()++++++==========================="
											+ resultData.getResultCode());
							resultDataList = resultData.getResultData();
							// On an empty list the previous adapter stays attached, but it is
							// hidden together with the list view.
							if (resultDataList.isEmpty()) {
								lvComplaint.setVisibility(View.GONE);
								llNoData.setVisibility(View.VISIBLE);
							} else {
								// A new adapter is built on every load instead of notifying the
								// old one, so the view always matches the latest response.
								lvComplaint
										.setAdapter(new MyComplaintListAdapter(
												resultDataList));
								lvComplaint.setVisibility(View.VISIBLE);
								llNoData.setVisibility(View.GONE);
							}

						} else {
							// A non-success code shows the same empty state as a response with
							// zero rows.
							lvComplaint.setVisibility(View.GONE);
							llNoData.setVisibility(View.VISIBLE);
						}

					}

					@Override
					protected void onFailed(String resultCode, String msg) {

						super.onFailed(resultCode, msg);
						// Failures reported by the callback also end in the empty-state layout.
						lvComplaint.setVisibility(View.GONE);
						llNoData.setVisibility(View.VISIBLE);

					}

				});
	}

	/**
	 * Holds its own reference to the list it was built with, which is the same object the activity
	 * field points to until the next load.
	 */
	class MyComplaintListAdapter extends BaseAdapter {
		List<Map<String, String>> resultDataList;

		public MyComplaintListAdapter(
				List<Map<String, String>> resultDataList) {
			this.resultDataList = resultDataList;
		}

		@Override
		public int getCount() {
			return resultDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the row map, so callers look rows up in
			// resultDataList themselves, as the item click listener does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up once, then reused through the tag on recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_complaint_list, null);

				holder.rlEvaluate = (RelativeLayout) convertView
						.findViewById(R.id.rl_evaluate);
				holder.btnEvaluate = (Button) convertView
						.findViewById(R.id.btn_evaluate);
				holder.tvOrderid = (TextView) convertView
						.findViewById(R.id.tv_orderid);
				holder.tvStatus = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.tvComplainant = (TextView) convertView
						.findViewById(R.id.tv_complainant);
				holder.tvAddress = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.tvType = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			complainid = resultDataList.get(position).get("id");
			processor = resultDataList.get(position).get("processor");
			processorTel = resultDataList.get(position).get("processorTel");

			orderid = resultDataList.get(position).get("oderid");
			addtime = resultDataList.get(position).get("addtime");
			status = resultDataList.get(position).get("status");

			type = resultDataList.get(position).get("infotype");
			// The infotype value is decoded before display, so the server sends it URL-encoded.
			type = URLDecodeUtils.decode(type);

			holder.tvOrderid.setText(orderid);
			holder.tvStatus.setText(status);
			// The status "投诉评价" gets a fixed local label; any other status text is shown exactly
			// as the server sent it.
			if (status.equals("投诉评价")) {
				holder.tvStatus.setText("已评价");
			}
			// 判断当投诉处理完成时，显示评价按钮
			if (resultDataList.get(position).get("status").equals("处理完成")) {
				holder.rlEvaluate.setVisibility(View.VISIBLE);
			} else {
				holder.rlEvaluate.setVisibility(View.GONE);
			}
			holder.tvComplainant.setText(resultDataList.get(position).get(
					"contacts"));
			// The address comes from preferences and is identical for every row: the building
			// number followed directly by the home number, with no separator.
			holder.tvAddress.setText(sp.getBuildNum() + sp.getHomenum());
			holder.tvType.setText(type);
			holder.tvTime.setText(addtime);

			// The listener is set on every bind because a recycled view still carries the previous
			// row's listener; the final position ties the click to the row now on screen.
			holder.btnEvaluate
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out
									.println("===========================================position=============="
											+ position);
							Intent intent = new Intent(getApplicationContext(),
									ComplainJudgeActivity.class);
							// The evaluation screen gets the row key "oderid" under that same
							// spelling, unlike the detail screen, which receives it as "orderid".
							intent.putExtra("oderid",
									resultDataList.get(position).get("oderid"));
							intent.putExtra("addtime",
									resultDataList.get(position).get("addtime"));
							intent.putExtra("processor",
									resultDataList.get(position).get(
											"processor"));
							intent.putExtra("processorTel",
									resultDataList.get(position).get(
											"processorTel"));
							intent.putExtra("complainid",
									resultDataList.get(position).get("id"));
							intent.putExtra("complaintResults",
									resultDataList.get(position).get(
											"complaint_results"));
							startActivity(intent);

						}
					});

			return convertView;
		}

	}

	/**
	 * Static, so holders keep no reference to the activity; one is stored as each row view's tag.
	 */
	static class ViewHolder {
		public RelativeLayout rlEvaluate;// 投诉评价
		public Button btnEvaluate;
		public TextView tvOrderid;
		public TextView tvStatus;
		public TextView tvComplainant;
		public TextView tvAddress;
		public TextView tvType;
		public TextView tvTime;
	}

	/**
	 * Only msg_confirm_finish is handled, and msg.obj must then be the complaint id string; other
	 * messages are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == R.id.msg_confirm_finish) {
				String s = (String) msg.obj;
				Map<String, String> map = new HashMap<String, String>();
				map.put("userName", sp.getUserName());
				map.put("complainid", s);
				System.out.println(sp.getUserName() + ", " + s);
				List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_ConfirmFinishComplaint,
						map);

				NetManager netManager = new NetManager();
				netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params,
						null, new PropertyHttpCallback(ComplaintActivity.this, false) {
							@Override
							protected void onSuccessed(ResultData resultData) {
								super.onSuccessed(resultData);
								// After a success the list is reloaded so the complaint shows its
								// new status; a failure leaves the current list as it is.
								if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
									requestData();
								}
							}

						});

			}
		};
	};

	/**
	 * Only the confirm button sends a request; cancel just dismisses the dialog.
	 */
	protected void initDialog(final String complainid) {
		final Dialog dialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);

		LinearLayout dialog_layout = (LinearLayout) dialog
				.findViewById(R.id.dialog_layout);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialog_layout
				.getLayoutParams();
		// Two thirds of MyApplication.screenWidth with integer division: 1080 gives 720. The
		// height wraps its content.
		layoutParams.width = MyApplication.screenWidth * 2 / 3;
		layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		dialog_layout.setLayoutParams(layoutParams);

		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		title.setText("是否确认完成？");
		dialog.findViewById(R.id.dialog_message).setVisibility(View.GONE);
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {// 取消
						dialog.dismiss();
					}
				});

		dialog.findViewById(R.id.confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {// 确定

						Message msg = new Message();
						// The id captured when the dialog was built travels in the message, so the
						// handler needs no shared field to know which complaint to finish.
						msg.obj = complainid;
						msg.what = R.id.msg_confirm_finish;
						handler.sendMessage(msg);
						// The dialog closes right after queuing, and the request then runs without
						// it.
						dialog.dismiss();
					}
				});
		dialog.show();
	}
}
