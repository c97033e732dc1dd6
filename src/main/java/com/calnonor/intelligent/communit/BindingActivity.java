/*
 * Binds the logged-in user to a room. The location row opens SelectActivity and closes this
 * screen. initView runs on every onResume and shows the stored building and home only when the
 * activity was started with extras and a room tree id is stored. Submit checks the location and
 * phone, stores the phone, then binding shows a spinner. After 10 seconds it sends the user name,
 * phone and room tree id. On success it stores the parking numbers, room id, area and owner name,
 * then opens InfocheckActivity.
 */
package com.calnonor.intelligent.communit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jay.commons.net.NetManager;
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

public class BindingActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private SpManager sp;
	private Toast toast;
	private TextView bindingLocationTV;
	private ProgressDialog progDialog = null;
	private EditText userphoneET;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_binding);
		context = this;
		sp = SpManager.getInstance(context);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}
	
	private void initView() {
		showLeftButton();
		setTitleName("个人信息");
		userphoneET = (EditText) findViewById(R.id.userphone_et);
		findViewById(R.id.building_select_ll).setOnClickListener(this);
		findViewById(R.id.binding_submit).setOnClickListener(this);
		bindingLocationTV = (TextView) findViewById(R.id.binding_location_tv);
		//获取栋、号信息
		if(getIntent().getExtras() != null){
			// With an empty room tree id the label keeps its layout text, which is not the
			// placeholder, so submit is not blocked here.
			if(sp.getRoomTreeId().equals("")){
				
			}else{
				bindingLocationTV.setText(sp.getBuildNum()+sp.getHomenum()); 
				bindingLocationTV.setTextColor(getResources().getColor(R.color.text_dark));
			}
		}else{
			bindingLocationTV.setText("请选择楼栋房号"); 
			bindingLocationTV.setTextColor(getResources().getColor(R.color.text_light));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.building_select_ll:
			context.startActivity(new Intent(context, SelectActivity.class));
			finish();
			break;
		case R.id.binding_submit:
			//上传用户手机号到服务器
			//判断是否已选择楼栋房号
			if(bindingLocationTV.getText().toString().equals("请选择楼栋房号")){
				toast = Toast.makeText(context, "请选择楼栋房号", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				String userPhone = userphoneET.getText().toString();
				// Only the length is checked: any 11 characters are stored as the phone. An empty
				// field stores "0". Any other length shows an error.
				if(userPhone.length() == 11){
					sp.setOwnerPhone(userPhone);
				}else{
					if(!userPhone.equals("")){
						toast = Toast.makeText(context, context.getResources().getString(R.string.toast_input_phone_error), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// Leaves the switch before binding(), so nothing is sent.
						break;
					}else{
						sp.setOwnerPhone("0");
					}
				}
			
				binding();
			}

			break;
		}
	}
	
	/**
	 * 绑定房号
	 */
	private void binding() {
		showProgressDialog();
		//延迟关闭进度条
		Handler handler = new Handler();
		// The request is sent only after a fixed 10000 ms delay. The dialog cannot be cancelled,
		// so the user waits the full time.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 隐藏进度条
				dissmissProgressDialog();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userName", sp.getUserName());
				map.put("ownerPhone", sp.getOwnerPhone());
				map.put("roomtreeid", sp.getRoomTreeId()); 
				List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_BindingHouse, map);
				
				new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null,
					new PropertyHttpCallback(BindingActivity.this, false) {
						@Override
						protected void onSuccessed(ResultData resultData) {
							super.onSuccessed(resultData);
							if(NetConstants.ResultCode_Successed.equals(resultData.getResultCode())){
								Intent intent = new Intent(context, InfocheckActivity.class);
								//获取订单中车位号，多个车位之间，以逗号隔开
								if(!resultData.getDataCar().isEmpty()){
									String parkingNum = "";
									// Joins every parkingNum with commas, e.g. rows "A1" and "B2"
									// give "A1,B2". The extra and the stored value are rewritten
									// on each pass, so both end with the full list.
									for(int i=0;i<resultData.getDataCar().size(); i++){
										if( i ==0 ) {
											parkingNum = resultData.getDataCar().get(i).get("parkingNum");
										} else {
											parkingNum = parkingNum + "," + resultData.getDataCar().get(i).get("parkingNum");
										}
										intent.putExtra("parkingNum", parkingNum);
										//保存车位号
										sp.setParkingNum(parkingNum);
									}
								}else{
									// Clears any parking numbers left from an earlier binding.
									sp.setParkingNum("");
								}
								// Room details are read only from the first result row.
								Map<String,String> dataMap = resultData.getResultData().get(0);
								
								sp.setRoomId(dataMap.get("roomid"));
								System.out.println("===========roomid------"+dataMap.get("roomid"));
								sp.setArea(dataMap.get("area"));
								sp.setOwnerName(dataMap.get("ownername"));
								
								intent.putExtra("buildnum", dataMap.get("buildnum"));
								intent.putExtra("homenum", dataMap.get("homenum"));
								intent.putExtra("area", dataMap.get("area"));
								
								intent.putExtra("feeDesc", dataMap.get("feeDesc"));
								

								context.startActivity(intent);
								//保存业主的姓名
								String ownername = resultData.getResultData().get(0).get("ownername");
								sp.setOwnerName(ownername);
								//保存房屋Id，订单提交使用
								sp.setRoomId(resultData.getResultData().get(0).get("roomid"));
								finish();
							}else{
								toast = Toast.makeText(context, "房屋信息有误，请重新选择", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							
						}
					
						@Override
						public void onFailure(String err) {
							super.onFailure(err);
						}
						
						@Override
						protected void onFailed(String resultCode, String msg) {
							super.onFailed(resultCode, msg);
							
							toast = Toast.makeText(context, "房屋信息有误，请重新选择", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
						}
					});
			}
		}, 10000);
	}
	
	private void showProgressDialog() {
		// Reuses one dialog across calls and resets its style and message each time.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage("物业核实中");
		progDialog.show();
	}

	private void dissmissProgressDialog() {
		// The null check covers calls made before the dialog was ever created.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
}
