/*
 * Runs the login screen. The phone field is pre-filled from the stored user name and the password
 * field from the "password" intent extra. On submit, the input is checked, the password is hashed,
 * and a login request is posted with the device registration ID. On success the server's profile
 * fields are copied into SpManager, the user is marked as logged in, and the avatar is fetched on
 * a worker thread. The handler then writes that avatar to the local cache on the main thread. The
 * other links either close the screen or open RegistActivity in register or forgot-password mode.
 */
package com.calnonor.intelligent.communit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jay.commons.log.utils.StringUtil;
import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.LocalCacheUtils;
import com.calnonor.intelligent.communit.utils.MD5Utils;
import com.calnonor.intelligent.communit.utils.PkgTools;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.StringUtils;
import com.calnonor.intelligent.communit.utils.ViewUtils;
import com.calnonor.intelliproperty.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText loginPhoneET;
	private EditText loginPasswordET;
	private Button loginBtn;
	private TextView cancelTV;
	private TextView forgetTV;
	private TextView registTV;
	private String userName;
	private String userPwd;
	private String pass;
	private Context context;
	protected Toast toast;
	private SpManager sp;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				Bitmap bitmap = (Bitmap) msg.obj;
				LocalCacheUtils localCacheUtils = new LocalCacheUtils();
				localCacheUtils.setBitmapToLocal(sp.getImageFilename(), bitmap);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		Intent intent = getIntent();
		// Null when the screen is opened without the extra, in which case the password field stays
		// empty.
		pass = intent.getStringExtra("password");
		sp = SpManager.getInstance(context);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		loginPhoneET = (EditText) findViewById(R.id.login_phone_et);
		loginPasswordET = (EditText) findViewById(R.id.login_password_et);
		loginBtn = (Button) findViewById(R.id.login_btn);
		cancelTV = (TextView) findViewById(R.id.cancel_login_tv);
		forgetTV = (TextView) findViewById(R.id.forget_password_tv);
		registTV = (TextView) findViewById(R.id.regist_tv);
		if(!sp.getUserName().equals(""))
		{
			loginPhoneET.setText(sp.getUserName());
		}
		if(pass != null && pass != "")
		{
			loginPasswordET.setText(pass);
		}
		loginBtn.setOnClickListener(this);
		cancelTV.setOnClickListener(this);
		forgetTV.setOnClickListener(this);
		registTV.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_btn:
			if (getInputValues()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userName", userName);
				map.put("userPwd", userPwd);
				map.put("RegistrationID", PkgTools.getRegistrationID(context));
				login(map);
			}
			break;
		case R.id.cancel_login_tv:
			finish();
			break;
		case R.id.forget_password_tv:
			// Both links open the same RegistActivity; the flag stored just before tells it
			// whether to run as registration (true) or forgotten password (false).
			sp.setRegistMode(false);
			context.startActivity(new Intent(context, RegistActivity.class));
			finish();
			break;
		case R.id.regist_tv:
			sp.setRegistMode(true);
			context.startActivity(new Intent(context, RegistActivity.class));
			finish();
			break;
		}
	}

	/**
	 * Returns true only when both fields are non-empty and the name passes
	 * StringUtils.judgePhoneNums; when that last check fails no toast is shown here. As a side
	 * effect it fills userName and userPwd, and userPwd holds the MD5Utils.encryption output from
	 * this point, which is both what gets sent and what is later stored.
	 */
	private boolean getInputValues() {
		boolean inputStatus = false;
		userName = loginPhoneET.getText().toString().trim();
		userPwd = loginPasswordET.getText().toString().trim();
		userPwd = MD5Utils.encryption(userPwd);
		if (StringUtil.isEmpty(userName)) {
			toast = Toast.makeText(context, R.string.toast_username_not_null, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(userPwd)) {
			toast = Toast.makeText(context, R.string.toast_password_not_null, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (StringUtils.judgePhoneNums(context, userName)) {
			inputStatus = true;
		}
		return inputStatus;
	}

	private void login(Map<String, String> map) {
		// Wraps the login business code and the field map into the form parameters the shared data
		// service endpoint expects.
		List<NameValuePair> param = Parameters.getRequsetJson(NetConstants.BizCode_Login, map);
		NetManager net = new NetManager();
		// The callback has three exits: onSuccessed with a parsed ResultData, onFailed with a
		// server result code, and onFailure with a transport error string; only the success code
		// continues past the toast branches.
		net.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, param, null, new PropertyHttpCallback(this, true) {
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				// Only the wrong-credentials code gets a message; any other non-success code is
				// ignored silently.
				if (NetConstants.ResultCode_UserCodeOrPassError.equals(resultData.getResultCode())) {
					toast = Toast.makeText(context, R.string.toast_login_error, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
					//包含停车信息
					if (!resultData.getDataCar().isEmpty()) {
						String parkingNumM = "";
						// Joins every car's parking number with commas, e.g. rows "A1" and "B2"
						// give "A1,B2"; the value is stored on each pass, so the last pass leaves
						// the full list.
						for (int i = 0; i < resultData.getDataCar().size(); i++) {
							if (i == 0) {
								parkingNumM = resultData.getDataCar().get(i).get("parkingNum");
							} else {
								parkingNumM += ","
										+ resultData.getDataCar().get(i).get("parkingNum");
							}
							sp.setParkingNum(parkingNumM);
						}
					}
					// The first result row is the user profile; each field is stored only when it
					// is not the literal text "null", so missing fields keep whatever value was
					// stored before.
					Map<String, String> userInfoMap = resultData.getResultData().get(0);
					userName = userInfoMap.get("username");
					if (!userInfoMap.get("area").equals("null")) {
						sp.setArea(userInfoMap.get("area"));
					}
					if (!userInfoMap.get("buildnum").equals("null")) {
						sp.setBuildnum(userInfoMap.get("buildnum"));
					}
					if (!userInfoMap.get("userimg").equals("null")) {
						sp.setImageFilename(userInfoMap.get("userimg"));
					}
					if (!userInfoMap.get("homenum").equals("null")) {
						sp.setHomenum(userInfoMap.get("homenum"));
					}
					if (!userInfoMap.get("nickname").equals("null")) {
						sp.setNickName(userInfoMap.get("nickname"));
					}
					if (!userInfoMap.get("userid").equals("null")) {
						sp.setUserId(userInfoMap.get("userid"));
					}
					if (!userInfoMap.get("roomid").equals("null")) {
						sp.setRoomId(userInfoMap.get("roomid"));
					}
					if (!userInfoMap.get("username").equals("null")) {
						sp.setUserName(userInfoMap.get("username"));
						// Saves the hashed password, not the typed one, alongside the server's
						// user name.
						sp.setPassword(userPwd);
					}
					if (!userInfoMap.get("coin").equals("null")) {
						sp.setCoin(userInfoMap.get("coin"));
					}
					// MainActivity's tab listener checks this flag before letting the user open
					// the message or mine tabs.
					sp.setLogin(true);
					new Thread() { // 开子线程去获取图片
						public void run() {
							// Reads the image filename only after it was stored above, so the
							// download and the cache write in the handler use the same name.
							Bitmap bitmap = ViewUtils.getHttpBitmap(sp.getImageFilename());
							Message msg = Message.obtain();
							msg.obj = bitmap;
							msg.what = 10;
							handler.sendMessage(msg);
						}
					}.start();
					// Closes the screen at once; the worker thread and the handler message still
					// complete afterwards.
					finish();
				}
			}

			@Override
			protected void onFailed(String resultCode, String msg) {
				super.onFailed(resultCode, msg);
				toast = Toast.makeText(context, R.string.toast_login_error, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			@Override
			public void onFailure(String err) {
				toast = Toast.makeText(context, R.string.toast_login_error, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

}
