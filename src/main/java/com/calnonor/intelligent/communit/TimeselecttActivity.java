/*
 * Lets the user choose a cleaning duration and a start time, then opens AppointmentActivity with
 * the chosen start, duration and price. The radio group drives getTime, which sets the shared
 * fields serviceTime, servicePrice, startDate and lastStartDate and shows the earliest start.
 * getTime runs in initView before the time text can be tapped, so setPickerDate, which builds the
 * picker list from those fields, always has bounds to use. saveData parses the shown text back
 * into startDate and is reached from the confirm button, the title's left button or the back key.
 */
package com.calnonor.intelligent.communit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnonor.intelligent.communit.myview.PickerView;
import com.calnonor.intelliproperty.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimeselecttActivity extends BaseActivity implements View.OnClickListener {

	private TextView cleanTimeTV;
	private LinearLayout serviceTimeChoiceLL;
	private TextView choiceCancelTV;
	private TextView choiceConfirmTV;
	private PickerView timeChoicePV;
	private SimpleDateFormat format;
	/**
	 * Holds the picker's latest selection until the user confirms; it stays null if the wheel was
	 * never moved.
	 */
	private String newStartDate;
	private RadioButton time2RB;
	private RadioButton time25RB;
	private RadioButton time3RB;
	private RadioButton time35RB;
	private RadioButton time4RB;
	private RadioButton time5RB;
	private RadioButton time55RB;
	private RadioButton time6RB;
	private RadioGroup radioGroup;
	private float serviceTime;
	private Date startDate;
	/**
	 * Latest start offered: three days after startDate, at the chosen duration's cutoff time.
	 */
	private Date lastStartDate;
	private float servicePrice;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_timeselect);
		context = this;
		showLeftButton().setOnClickListener(this);
		setTitleName(getResources().getString(R.string.title_select_clean_time));
		initView();

	}

	private void initView() {
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		radioGroup = (RadioGroup) findViewById(R.id.rg_time_select);
		// One params object is shared, giving each radio button a third of the screen width.
		RadioGroup.LayoutParams rbParam = new RadioGroup.LayoutParams(
				MyApplication.screenWidth / 3, RadioGroup.LayoutParams.WRAP_CONTENT);
		time2RB = (RadioButton) findViewById(R.id.rb_time2);
		time2RB.setLayoutParams(rbParam);
		time25RB = (RadioButton) findViewById(R.id.rb_time25);
		time25RB.setLayoutParams(rbParam);
		time3RB = (RadioButton) findViewById(R.id.rb_time3);
		time3RB.setLayoutParams(rbParam);
		time35RB = (RadioButton) findViewById(R.id.rb_time35);
		time35RB.setLayoutParams(rbParam);
		time4RB = (RadioButton) findViewById(R.id.rb_time4);
		time4RB.setLayoutParams(rbParam);
		time5RB = (RadioButton) findViewById(R.id.rb_time5);
		time5RB.setLayoutParams(rbParam);
		time55RB = (RadioButton) findViewById(R.id.rb_time55);
		time55RB.setLayoutParams(rbParam);
		time6RB = (RadioButton) findViewById(R.id.rb_time6);
		time6RB.setLayoutParams(rbParam);

		cleanTimeTV = (TextView) findViewById(R.id.clean_time_tv);
		cleanTimeTV.setText(getTime());
		cleanTimeTV.setOnClickListener(this);
		serviceTimeChoiceLL = (LinearLayout) findViewById(R.id.ll_service_time_choice);
		choiceCancelTV = (TextView) findViewById(R.id.tv_time_choice_cancel);
		choiceCancelTV.setOnClickListener(this);
		choiceConfirmTV = (TextView) findViewById(R.id.tv_time_choice_confirm);
		choiceConfirmTV.setOnClickListener(this);
		timeChoicePV = (PickerView) findViewById(R.id.pv_service_time_choice);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (serviceTimeChoiceLL != null
								&& serviceTimeChoiceLL.getVisibility() == View.VISIBLE) {
							serviceTimeChoiceLL.setVisibility(View.GONE);
						}
						// Changing the duration recomputes the earliest start and overwrites any
						// picked time. Hiding the picker means it is rebuilt with the new bounds
						// when it is next opened.
						cleanTimeTV.setText(getTime());
					}
				});

		findViewById(R.id.btn_time_confirm).setOnClickListener(this);
	}

	private void setPickerDate() {

		final ArrayList<String> timeList = new ArrayList<String>();
		Date date = new Date(startDate.getTime());
		int i = 0;
		// Half-hour slots from startDate to lastStartDate, each day between 8:00 and the last start time
		while (true) {
			// For example, with startDate 14:30 and a 2 hour duration (cutoff 20:00), the slots
			// run 14:30 to 20:00, skip 20:30 to 07:30, then resume at 08:00 the next day.
			date = new Date(startDate.getTime() + i * 30 * 60 * 1000);
			// Only slots from 8:00 up to the last start hour are listed. Within that last hour
			// only the slots up to the last start minute are kept.
			if (date.getHours() >= 8 && date.getHours() <= lastStartDate.getHours()) {
				if(date.getHours() == lastStartDate.getHours() && date.getMinutes() > lastStartDate.getMinutes()){
					
				}else {
					timeList.add(format.format(date));
				}
			}
			// The loop stops only on an exact match. This works because lastStartDate is built
			// from startDate and keeps its seconds and milliseconds.
			if (date.getTime() == lastStartDate.getTime())
				break;
			i++;
		}

		timeChoicePV.setData(timeList);
		timeChoicePV.setSelected(0);
		timeChoicePV.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				newStartDate = text;
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		int lastHours = 0, lastMinutes = 0;
		serviceTime = 0;
		// If no button is checked, serviceTime stays 0 and the cutoff stays 00:00.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.rb_time2:
			serviceTime = 2;
			servicePrice = 60;
			// Each cutoff is 22:00 minus the duration, so every booking can end by 22:00. For
			// example, 2 hours gives 20:00 and 5.5 hours gives 16:30.
			lastHours = 20;
			lastMinutes = 00;
			break;
		case R.id.rb_time25:
			serviceTime = 2.5f;
			servicePrice = 72.5f;
			lastHours = 19;
			lastMinutes = 30;
			break;
		case R.id.rb_time3:
			serviceTime = 3;
			servicePrice = 75;
			lastHours = 19;
			lastMinutes = 00;
			break;
		case R.id.rb_time35:
			serviceTime = 3.5f;
			servicePrice = 87.5f;
			lastHours = 18;
			lastMinutes = 30;
			break;
		case R.id.rb_time4:
			serviceTime = 4;
			servicePrice = 100;
			lastHours = 18;
			lastMinutes = 00;
			break;
		case R.id.rb_time5:
			serviceTime = 5;
			servicePrice = 125;
			lastHours = 17;
			lastMinutes = 00;
			break;
		case R.id.rb_time55:
			serviceTime = 5.5f;
			servicePrice = 137.5f;
			lastHours = 16;
			lastMinutes = 30;
			break;
		case R.id.rb_time6:
			serviceTime = 6;
			servicePrice = 150;
			lastHours = 16;
			lastMinutes = 00;
			break;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(System.currentTimeMillis());
		// The start is at least one hour ahead, rounded up to the next half hour. For example,
		// 13:10 becomes 14:30 and 13:40 becomes 15:00.
		startDate = new Date(date.getTime() + 1 * 60 * 60 * 1000);
		if (startDate.getMinutes() < 30) {
			startDate.setMinutes(30);
		} else {
			// setHours(24) rolls over into the next day.
			startDate.setHours(startDate.getHours() + 1);
			startDate.setMinutes(0);
		}
		// Only the hour is raised here, so a time of 06:30 becomes 08:30.
		if (startDate.getHours() < 8) {
			startDate.setHours(8);
		} else if (startDate.getHours() > 22 || (startDate.getHours() == 22 && startDate.getMinutes() == 30)) {
			startDate.setDate(startDate.getDate() + 1);
			startDate.setHours(8);
			startDate.setMinutes(0);
		}
		// If the job would end after 22:00, or past midnight (hour under 8), it moves to 08:00 the
		// next day. For example, 2 hours from 20:30 ends at 22:30 and is moved.
		Date endDate = new Date((long) (startDate.getTime() + serviceTime * 60
				* 60 * 1000));
		if (endDate.getHours() < 8 || endDate.getHours() > 22 || ( endDate.getHours() == 22 && endDate.getMinutes() == 30)) {
			startDate.setDate(startDate.getDate() + 1);
			startDate.setHours(8);
			startDate.setMinutes(0);
		}
		lastStartDate = new Date(startDate.getTime() + 3 * 24 * 60 * 60 * 1000);
		lastStartDate.setHours(lastHours);
		lastStartDate.setMinutes(lastMinutes);
		return format.format(startDate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clean_time_tv:
			// The list is built only when the picker opens, so it reflects the current duration.
			if (serviceTimeChoiceLL.getVisibility() != View.VISIBLE) {
				serviceTimeChoiceLL.setVisibility(View.VISIBLE);
				setPickerDate();
			}
			break;
		case R.id.tv_time_choice_cancel:
			serviceTimeChoiceLL.setVisibility(View.GONE);
			break;
		case R.id.tv_time_choice_confirm:
			serviceTimeChoiceLL.setVisibility(View.GONE);
			if (newStartDate == null)
				newStartDate = format.format(startDate);
			cleanTimeTV.setText(newStartDate);
			// Cleared so that a stale selection cannot carry over to the next time the picker is
			// opened.
			newStartDate = null;
			break;
		case R.id.btn_time_confirm:
			saveData();
			break;
		case R.id.leftBtn:
			saveData();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		// Back is consumed and leads to the appointment screen with the current choice, instead of
		// only closing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isBack = true;
			saveData();
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}

	private void saveData() {
		Intent intent = null;
		try {
			// The shown text uses the same pattern as format, whether it came from getTime or the
			// picker. If parsing fails, startDate keeps the value getTime computed.
			startDate = format.parse(cleanTimeTV.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		intent = new Intent(context, AppointmentActivity.class);
		// Start time is sent as epoch milliseconds; duration in hours and price are sent as
		// floats.
		intent.putExtra("startTime", startDate.getTime());
		intent.putExtra("serviceTime", serviceTime);
		intent.putExtra("servicePrice", servicePrice);
		context.startActivity(intent);
		finish();
	}

}
