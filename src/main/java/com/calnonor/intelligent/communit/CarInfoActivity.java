/*
 * Lets the user enter a plate number and a parking space, both prefilled from SpManager, and
 * checks them on confirmation before moving on to AddCarActivity. Both the confirm button and the
 * title bar's left button run confirm(), so leaving by the left button also validates. Only the
 * plate is written back to SpManager; the parking space is passed on as the "parkingNum" extra.
 * The hardware back key skips validation and opens AddCarActivity directly.
 */
package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.StringUtils;
import com.calnonor.intelliproperty.R;

public class CarInfoActivity extends BaseActivity {

	// 车牌信息界面

	private EditText etPlatenum;
	private EditText etParkingSpace;
	private Button btnConfirm;
	private String platenum;
	private String parkingSpace;
	private Toast toast;
	private SpManager sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carinfo);

		// 内存持久化
		sp = SpManager.getInstance(this);

		// BaseActivity加载
		showLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});

		setTitleName("新增车辆");

		etPlatenum = (EditText) findViewById(R.id.et_platenum);
		etParkingSpace = (EditText) findViewById(R.id.et_parking_space);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);

		// 填入已保存的车位和车牌
		if (sp.getParkingNum().contains(",")) {
			etParkingSpace.setText(sp.getParkingNum().split(",")[0]);
		} else {
			etParkingSpace.setText(sp.getParkingNum());
		}
		etPlatenum.setText(sp.getPlatenum());

		// 确认按钮点击
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm();

			}
		});
	}

	/**
	 * Trims both fields before checking them. An empty field shows the "信息不能为空" toast, and a plate
	 * rejected by StringUtils.isPlateRight shows the format toast. In both cases the screen stays
	 * open and nothing is saved.
	 */
	protected void confirm() {

		platenum = etPlatenum.getText().toString().trim();
		parkingSpace = etParkingSpace.getText().toString().trim();

		// 输入信息判断
		if (!TextUtils.isEmpty(platenum) && !TextUtils.isEmpty(parkingSpace)) {

			if (StringUtils.isPlateRight(platenum)) {

				sp.setPlatenum(platenum);

				Intent intent = new Intent(getApplicationContext(),
						AddCarActivity.class);

				// 传输停车位号
				intent.putExtra("parkingNum", parkingSpace);
				startActivity(intent);
				finish();
			} else {

				toast = Toast.makeText(getApplicationContext(), "车牌格式不正确",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		} else {
			toast = Toast.makeText(getApplicationContext(), "信息不能为空！",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	// 手机返回键重写
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isBack = false;

		// Any other key returns false, so it is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(getApplicationContext(),
					AddCarActivity.class);
			startActivity(intent);
			finish();
			isBack = true;
		}

		return isBack;
	}
}
