/*
 * Opens a door through the Miaodou key SDK over Bluetooth and shows the result on screen. onCreate
 * initializes the agent and registers it with this activity as the action listener. A click on the
 * button calls openDoor, and the SDK's callbacks switch between the idle view and the opened view.
 * onDestroy unregisters the agent.
 */
package com.calnonor.intelligent.communit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hzblzx.miaodou.sdk.MiaodouKeyAgent;
import com.hzblzx.miaodou.sdk.core.bluetooth.MDActionListener;
import com.hzblzx.miaodou.sdk.core.model.BigSurprise;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;
import com.calnonor.intelliproperty.R;

import java.util.List;

public class DoorStopActivity extends BaseActivity implements
		android.view.View.OnClickListener, MDActionListener {
	private ImageButton mj_imButton, mj_imageOpen;
	private TextView mj_textView;
	private Toast toast;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doorstop);
		showLeftButton();
		setTitleName("智能开锁");

		// The agent is initialized and Bluetooth is registered before the listener is set; the
		// views are looked up only afterwards in initView.
		MiaodouKeyAgent.init(this);
		MiaodouKeyAgent.registerBluetooth(this);
		MiaodouKeyAgent.setMDActionListener(this);
		MiaodouKeyAgent.setNeedSensor(true);
		MiaodouKeyAgent.disableToast();
		initView();

	}

	private void initView() {
		mj_imButton = (ImageButton) findViewById(R.id.mj_imageButton);
		mj_imButton.setOnClickListener(this);
		mj_imageOpen = (ImageButton) findViewById(R.id.mj_imageOpen);
		mj_textView = (TextView) findViewById(R.id.mj_textView);

	}

	@Override
	public void findAvaliableKey(MDVirtualKey arg0) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mj_imageButton:
			// These identifiers are fixed literals, so every user of this screen sends the same
			// values to openDoor.
			String userID = "13900000000"; // 用户手机号
			String pvalue = "微豆门禁"; // 门禁备注
			String communityID = "80236000001"; // 门禁小区号（五位或十一位）
			String reserveKey = "YOUR_DOOR_KEY";
			MiaodouKeyAgent.openDoor(this, userID, pvalue, communityID,
					reserveKey);
			System.out.println("----------开启门禁--------------");
			break;

		default:
			break;
		}
	}

	@Override
	public void onComplete(int error, MDVirtualKey mdVirtualKey) {
		// Hides the unlock button and hint, shows the opened image and a centred toast.
		mj_imButton.setVisibility(View.GONE);
		mj_imageOpen.setVisibility(View.VISIBLE);
		mj_textView.setVisibility(View.GONE);
		toast = Toast.makeText(this, "开门成功", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onDisconnect() {
		// Posting on the button runs the restore on the UI thread 5000 ms later, so the opened
		// image stays for five seconds after the disconnect.
		mj_imButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				mj_imButton.setVisibility(View.VISIBLE);
				mj_imageOpen.setVisibility(View.GONE);
				mj_textView.setVisibility(View.VISIBLE);
			}
		}, 5000);
	}

	@Override
	public void onError(int errorCode, int errorItem) {

	}

	@Override
	public void onError(int errorCode, int errorItem, MDVirtualKey arg2) {

	}

	@Override
	public void onOpendoorGetSurpirsed(List<BigSurprise> bigSurprises) {

	}

	@Override
	public void scaningDevices() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume, so callbacks come back to this activity when it returns to
		// the foreground.
		MiaodouKeyAgent.setMDActionListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the init and registerBluetooth calls in onCreate.
		MiaodouKeyAgent.unregisterMiaodouAgent();
		System.out.println("蓝牙断开了==========111111111");
	}
}
