/*
 * Binds a list of Zigbee device entries to rows, and each row shows one of two layouts depending
 * on whether the device name is empty: an unbound layout with the address and a switch, or a bound
 * layout with the room name and a switch. Tapping either switch posts a device-info search keyed
 * by the stored solarSn. When the device is reported connected, the tap flips the item's status
 * between 0 and 1, updates the switch image and sends a control message through SocketMsgUtils.
 * The bind button opens RoomTypeActivity for a result, passing the device address.
 */
package com.calnonor.intelligent.communit.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.RoomTypeActivity;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.bean.ZigbeeDeviceInfo;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.SocketMsgUtils;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 智能灯列表适配器
 */
public class SmartLampListAdapter extends BaseAdapter{
	
	/**
	 * Kept as an Activity rather than a plain Context because the bind button calls
	 * startActivityForResult, so the room-type result is delivered back to this Activity.
	 */
	private Activity context ;
	/**
	 * Held by reference. The switch callbacks change the status of its items in place, so the
	 * caller's list sees the toggled state.
	 */
	private ArrayList<ZigbeeDeviceInfo> zigbeeList;
	/**
	 * Supplies the solarSn that each switch tap sends as the search key.
	 */
	private SpManager sp;
	
	public SmartLampListAdapter(Activity context, ArrayList<ZigbeeDeviceInfo> zigbeeList){
		this.context = context;
		this.zigbeeList = zigbeeList;
		sp = SpManager.getInstance(context);
	}

	@Override
	public int getCount() {
		// The row count follows the list size at call time, so changes to the list show only after
		// the adapter is told its data changed.
		return zigbeeList.size();
	}

	@Override
	public Object getItem(int position) {
		return zigbeeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot in the list rather than a
		// particular device.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once; a recycled row gets its holder
		// back from the view tag.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_smart_lamp, null);
			holder = new ViewHolder();
			holder.notBoundLL = (LinearLayout) convertView.findViewById(R.id.ll_not_bound);
			holder.deviceAddressTV= (TextView) convertView.findViewById(R.id.tv_device_address);
			holder.lampSwitch0IV = (ImageView) convertView.findViewById(R.id.iv_lamp_switch0);
			
			holder.hasBoundLL = (LinearLayout) convertView.findViewById(R.id.ll_has_bound);
			holder.deviceNameTV= (TextView) convertView.findViewById(R.id.tv_device_name);
			holder.lampSwitch1IV = (ImageView) convertView.findViewById(R.id.iv_lamp_switch1);
			
			holder.boundBtn= (Button) convertView.findViewById(R.id.btn_bound);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ZigbeeDeviceInfo zigbeeDeviceInfo = zigbeeList.get(position);
		final String address = zigbeeDeviceInfo.getAddress();
		final String name = zigbeeDeviceInfo.getName();
		// The int status is turned into text, so only exactly 0 or 1 picks a switch image; for
		// example, status 1 becomes "1" and selects bg_on.
		final String status = String.valueOf(zigbeeDeviceInfo.getStatus());
		
		// An empty name marks a device not yet assigned to a room, so the address is shown with
		// the first switch and the bound layout is hidden.
		if(name.equals("")){
			holder.notBoundLL.setVisibility(View.VISIBLE);
			holder.hasBoundLL.setVisibility(View.GONE);
			
			holder.deviceAddressTV.setText(address);
			
			if(status.equals("0")){
				holder.lampSwitch0IV.setImageResource(R.drawable.bg_off);
			}else if(status.equals("1")){
				holder.lampSwitch0IV.setImageResource(R.drawable.bg_on);
			}
		}else{
			holder.notBoundLL.setVisibility(View.GONE);
			holder.hasBoundLL.setVisibility(View.VISIBLE);
			
			holder.deviceNameTV.setText(name);
			// Each of the six known room names gets its own small icon on the left and the same
			// arrow on the right. setCompoundDrawables draws nothing without bounds, hence
			// setBounds to each drawable's minimum size. A name outside these six sets no
			// drawables in this branch.
			if(name.equals("客厅")){
				Drawable drawable = context.getResources().getDrawable(R.drawable.livingroom_small);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				Drawable drawPic = context.getResources().getDrawable(R.drawable.arrow_solid_right);
				drawPic.setBounds(0, 0, drawPic.getMinimumWidth(), drawPic.getMinimumHeight());
				holder.deviceNameTV.setCompoundDrawables(drawable, null, drawPic, null);
			}else if(name.equals("卧室")){
				Drawable drawable = context.getResources().getDrawable(R.drawable.bedroom_small);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				Drawable drawPic = context.getResources().getDrawable(R.drawable.arrow_solid_right);
				drawPic.setBounds(0, 0, drawPic.getMinimumWidth(), drawPic.getMinimumHeight());
				holder.deviceNameTV.setCompoundDrawables(drawable, null, drawPic, null);
			}else if(name.equals("次卧")){
				Drawable drawable = context.getResources().getDrawable(R.drawable.second_lie_small);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				Drawable drawPic = context.getResources().getDrawable(R.drawable.arrow_solid_right);
				drawPic.setBounds(0, 0, drawPic.getMinimumWidth(), drawPic.getMinimumHeight());
				holder.deviceNameTV.setCompoundDrawables(drawable, null, drawPic, null);
			}else if(name.equals("其他卧室")){
				Drawable drawable = context.getResources().getDrawable(R.drawable.other_room_small);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				Drawable drawPic = context.getResources().getDrawable(R.drawable.arrow_solid_right);
				drawPic.setBounds(0, 0, drawPic.getMinimumWidth(), drawPic.getMinimumHeight());
				holder.deviceNameTV.setCompoundDrawables(drawable, null, drawPic, null);
			}else if(name.equals("洗手间")){
				Drawable drawable = context.getResources().getDrawable(R.drawable.washroom_small);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				Drawable drawPic = context.getResources().getDrawable(R.drawable.arrow_solid_right);
				drawPic.setBounds(0, 0, drawPic.getMinimumWidth(), drawPic.getMinimumHeight());
				holder.deviceNameTV.setCompoundDrawables(drawable, null, drawPic, null);
			}else if(name.equals("厨房")){
				Drawable drawable = context.getResources().getDrawable(R.drawable.kitchen_small);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				Drawable drawPic = context.getResources().getDrawable(R.drawable.arrow_solid_right);
				drawPic.setBounds(0, 0, drawPic.getMinimumWidth(), drawPic.getMinimumHeight());
				holder.deviceNameTV.setCompoundDrawables(drawable, null, drawPic, null);
			}
			
			if(status.equals("0")){
				holder.lampSwitch1IV.setImageResource(R.drawable.bg_off);
			}else if(status.equals("1")){
				holder.lampSwitch1IV.setImageResource(R.drawable.bg_on);
			}
		}
		
		// Captured as final so the asynchronous callbacks can set this row's switch image directly
		// instead of rebinding the row.
		final ViewHolder boundHolder = holder;
		
		// The listener is attached on every bind, even while this switch is hidden, so the
		// position it captures matches the row's current item.
		holder.lampSwitch0IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before toggling, the device table for this solarSn is queried. The lamp is
				// switched only when the first returned row has connectStatus "1". An empty result
				// list has no first row and switches nothing.
				List<NameValuePair> mParams = new ArrayList<NameValuePair>();
				mParams.add(new BasicNameValuePair("tableName","deviceinfo"));
				mParams.add(new BasicNameValuePair("solarSn", sp.getSolarSn()));
				new NetManager().httpPost("http://203.0.113.10:8080/CalnoNorServlet/Search", null, mParams, null, 
						new PropertyHttpCallback(context, true) {
							@Override
							protected void onSuccessed(
									ResultData resultData) {
								super.onSuccessed(resultData);
								// The toggle needs both the success code and at least one returned
								// row; any other success response does nothing and shows no toast.
								if(resultData.getResultCode().equals(NetConstants.ResultCode_Successed) && !resultData.getResultData().isEmpty()){
									Map<String, String> deviceMap = resultData.getResultData().get(0);
									String connectStatus = deviceMap.get("connectStatus");
									if(connectStatus.equals("1")){
										// Worked case: status 0 becomes 1 with bg_on, and status 1
										// becomes 0 with bg_off. Any other status is left as it is
										// but is still sent below.
										if(zigbeeList.get(position).getStatus()==0){
											zigbeeList.get(position).setStatus(1);
											boundHolder.lampSwitch0IV.setImageResource(R.drawable.bg_on);
										}else if(zigbeeList.get(position).getStatus()==1){
											zigbeeList.get(position).setStatus(0);
											boundHolder.lampSwitch0IV.setImageResource(R.drawable.bg_off);
										}
										// Sent after the status is updated, so the control message
										// carries the new on/off state.
										SocketMsgUtils.sendZigbeeMsg(context, "control", zigbeeList.get(position));
									}else {
										// The search succeeded, but the device is not reported as
										// connected, so the tap is refused with a toast.
										Toast.makeText(context, R.string.toast_heater_connect_error, Toast.LENGTH_SHORT).show();
									}
								}
							}
							@Override
							protected void onFailed(String resultCode, String msg) {
								super.onFailed(resultCode, msg);
								Toast.makeText(context, R.string.toast_heater_connect_error, Toast.LENGTH_SHORT).show();
							}
							@Override
							public void onFailure(String err) {
								super.onFailure(err);
							}
				});
			}
		});
		// Same query-then-toggle flow as the unbound switch, but it drives the bound layout's
		// switch image.
		holder.lampSwitch1IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<NameValuePair> mParams = new ArrayList<NameValuePair>();
				mParams.add(new BasicNameValuePair("tableName","deviceinfo"));
				mParams.add(new BasicNameValuePair("solarSn", sp.getSolarSn()));
						new NetManager().httpPost("http://203.0.113.10:8080/CalnoNorServlet/Search", null, mParams, null, 
								new PropertyHttpCallback(context, true) {
									@Override
									protected void onSuccessed(
											ResultData resultData) {
										super.onSuccessed(resultData);
										if(resultData.getResultCode().equals(NetConstants.ResultCode_Successed) && !resultData.getResultData().isEmpty()){
											Map<String, String> deviceMap = resultData.getResultData().get(0);
											String connectStatus = deviceMap.get("connectStatus");
											if(connectStatus.equals("1")){
												if(zigbeeList.get(position).getStatus()==0){
													zigbeeList.get(position).setStatus(1);
													boundHolder.lampSwitch1IV.setImageResource(R.drawable.bg_on);
												}else if(zigbeeList.get(position).getStatus()==1){
													zigbeeList.get(position).setStatus(0);
													boundHolder.lampSwitch1IV.setImageResource(R.drawable.bg_off);
												}
												SocketMsgUtils.sendZigbeeMsg(context, "control", zigbeeList.get(position));
											}else {
												Toast.makeText(context, R.string.toast_heater_connect_error, Toast.LENGTH_SHORT).show();
											}
										}
									}
									@Override
									protected void onFailed(String resultCode, String msg) {
										super.onFailed(resultCode, msg);
										Toast.makeText(context, R.string.toast_heater_connect_error, Toast.LENGTH_SHORT).show();
									}
									@Override
									public void onFailure(String err) {
										super.onFailure(err);
									}
						});
			}
		});
		
		holder.boundBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address identifies which device the chosen room applies to. The request code
				// is the resource id code_room_type, so the hosting Activity's result handling
				// must match that value.
				Intent toRoomType = new Intent(context,RoomTypeActivity.class);
				toRoomType.putExtra("address", address);
				context.startActivityForResult(toRoomType, R.id.code_room_type);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the views of both alternate layouts for one row; getView makes exactly one of the two
	 * containers visible per bind.
	 */
	class ViewHolder{
		private LinearLayout notBoundLL;
		private TextView deviceAddressTV;
		private ImageView lampSwitch0IV;
		
		private LinearLayout hasBoundLL;
		private TextView deviceNameTV;
		private ImageView lampSwitch1IV;
		
		private Button boundBtn;
	}

}
