/*
 * Collects a home-cleaning appointment. The title comes from the stored clean type id, and the
 * address line joins the stored building and home numbers. Picking a time opens
 * TimeselecttActivity and closes this screen. Whenever this screen is started with extras,
 * onResume reads the start time, service length and price from them and shows the time. The next
 * button forwards those values, plus a device fee, to OrderConfirmActivity, but only once the time
 * label no longer shows its placeholder.
 */
package com.calnonor.intelligent.communit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppointmentActivity extends BaseActivity implements View.OnClickListener{
	private TextView useDeviceTV;
	private TextView timeSelectTV;
	private CheckBox useDeviceCB;
	private Context context;
	private SpManager sp;
	private Toast toast;
	
	private long startTime;
	private float serviceTime;
	private float servicePrice;
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static Activity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_appointment);
		instance = this;
		context = this;
		sp = SpManager.getInstance(context);
		showLeftButton();
		// An id other than "1" to "4" leaves the default title.
		if(sp.getCleanTypeId().equals("1")){
			setTitleName(getResources().getString(R.string.daily_clean));//日常清洁
		}else if(sp.getCleanTypeId().equals("2")){
			setTitleName(getResources().getString(R.string.depth_clean));//深度清洁
		}else if(sp.getCleanTypeId().equals("3")){
			setTitleName(getResources().getString(R.string.glass_clean));//玻璃清洁
		}else if(sp.getCleanTypeId().equals("4")){
			setTitleName(getResources().getString(R.string.newhome_clean));//新房深度清洁
		}
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			startTime = bundle.getLong("startTime");
			serviceTime = bundle.getFloat("serviceTime");
			servicePrice = bundle.getFloat("servicePrice");
			// Shows the chosen start, for example "2024-03-05 14:30", and darkens the label to
			// mark a time as picked.
			SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			timeSelectTV.setText(sdr.format(new Date(startTime)));
			timeSelectTV.setTextColor(getResources().getColor(R.color.text_dark));
		}

	}

	private void initView() {
		String addr = sp.getBuildNum() + sp.getHomenum();
		System.out.println("addr: "+addr);
		TextView tv= (TextView) findViewById(R.id.tv_whole_room_num);
		tv.setText(addr);
		
		timeSelectTV = (TextView) findViewById(R.id.tv_time_select);
		timeSelectTV.setOnClickListener(this);
		useDeviceTV = (TextView) findViewById(R.id.tv_use_device);
		useDeviceTV.setOnClickListener(this);
		useDeviceCB = (CheckBox) findViewById(R.id.cb_use_device);
		// The checkbox only changes the label color; its checked state is read again on the next
		// click.
		useDeviceCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					useDeviceTV.setTextColor(getResources().getColor(R.color.text_dark));
				}else{
					useDeviceTV.setTextColor(getResources().getColor(R.color.text_light));
				}
			}
		});
		findViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_time_select:
			context.startActivity(new Intent(context, TimeselecttActivity.class));
			finish();
			break;
		case R.id.btn_next:
			// The label text decides whether a time was picked. startTime, serviceTime and
			// servicePrice stay at 0 unless onResume found extras.
			if(!timeSelectTV.getText().toString().equals(getResources().getString(R.string.please_select_time))){
				Intent intent = new Intent(context, OrderConfirmActivity.class);
				intent.putExtra("serviceTime", serviceTime);
				intent.putExtra("servicePrice", servicePrice);
				intent.putExtra("startTime", startTime);
				if(useDeviceCB.isChecked()){
					// Device fee passed as an int: 5 with the device option checked, 0 without.
					intent.putExtra("devicePrice", 5);
				}else{
					intent.putExtra("devicePrice", 0);
				}
				context.startActivity(intent);
			}else{
				toast = Toast.makeText(context, getResources().getString(R.string.please_select_time), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		}
	}
	
}
