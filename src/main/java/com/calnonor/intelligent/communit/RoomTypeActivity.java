/*
 * Lets the user pick a room type for light control. Tapping any of six room labels returns its
 * displayed text as "roomType", together with the "address" extra the screen was started with,
 * then sets RESULT_OK and closes. The result reaches only a caller that started this screen for a
 * result.
 */
package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;

/**
 * 灯光控制所在房间类型选择类
 * 
 * @类名: RoomTypeActivity.java
 */
public class RoomTypeActivity extends BaseActivity implements OnClickListener {

	private TextView livingroomBigTV;
	private TextView bedroomBigTV;
	private TextView secondLieBigTV;
	private TextView otherRoomBigTV;
	private TextView washroomBigTV;
	private TextView kitchenBigTV;
	/**
	 * Passed through unchanged from the starting intent into every result, so the caller gets back
	 * the address it sent.
	 */
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_type);

		showLeftButton();
		setTitleName("智能灯控");
		// The right title button shows the add-device icon.
		View view = showRightButton();
		view.setBackgroundResource(R.drawable.icon_add_device);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		Intent intent = getIntent();
		address = intent.getStringExtra("address");
		livingroomBigTV = (TextView) findViewById(R.id.tv_livingroom_big);
		livingroomBigTV.setOnClickListener(this);

		bedroomBigTV = (TextView) findViewById(R.id.tv_bedroom_big);
		bedroomBigTV.setOnClickListener(this);

		secondLieBigTV = (TextView) findViewById(R.id.tv_second_lie_big);
		secondLieBigTV.setOnClickListener(this);

		otherRoomBigTV = (TextView) findViewById(R.id.tv_other_room_big);
		otherRoomBigTV.setOnClickListener(this);

		washroomBigTV = (TextView) findViewById(R.id.tv_washroom_big);
		washroomBigTV.setOnClickListener(this);

		kitchenBigTV = (TextView) findViewById(R.id.tv_kitchen_big);
		kitchenBigTV.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The six cases differ only in which label's text is returned. The value is the visible
		// string, so renaming a label in the layout changes what the caller receives.
		switch (v.getId()) {
		case R.id.tv_livingroom_big: // 点击客厅
			intent = new Intent();
			intent.putExtra("address", address);
			intent.putExtra("roomType", livingroomBigTV.getText().toString());
			// Setting RESULT_OK with the data intent and then calling finish hands the choice back
			// to the caller's onActivityResult.
			setResult(RESULT_OK, intent);
			finish();
			break;

		case R.id.tv_bedroom_big:
			intent = new Intent();
			intent.putExtra("address", address);
			intent.putExtra("roomType", bedroomBigTV.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;

		case R.id.tv_second_lie_big:
			intent = new Intent();
			intent.putExtra("address", address);
			intent.putExtra("roomType", secondLieBigTV.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;

		case R.id.tv_other_room_big:
			intent = new Intent();
			intent.putExtra("address", address);
			intent.putExtra("roomType", otherRoomBigTV.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;

		case R.id.tv_washroom_big:
			intent = new Intent();
			intent.putExtra("address", address);
			intent.putExtra("roomType", washroomBigTV.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;

		case R.id.tv_kitchen_big:
			intent = new Intent();
			intent.putExtra("address", address);
			intent.putExtra("roomType", kitchenBigTV.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;

		// Clicks from any other view are ignored; in this code only the six room labels register
		// this listener.
		default:
			break;
		}

	}

}
