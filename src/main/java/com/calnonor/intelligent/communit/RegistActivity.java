/*
 * Serves both new-user registration and password retrieval on one screen, chosen by
 * SpManager.isRegistMode(). The mode decides whether the agreement row is shown, the button label,
 * the check-code request type, and whether the submit button calls regist or confirm. Requesting a
 * code starts a background thread that counts waitTime down once a second and posts messages the
 * handler uses to relabel and finally re-enable the code button. checkInput refreshes phoneNumber,
 * checkCode and password from the fields before either submit runs.
 */
package com.calnonor.intelligent.communit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jay.commons.log.utils.StringUtil;
import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.MD5Utils;
import com.calnonor.intelligent.communit.utils.PkgTools;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.StringUtils;
import com.calnonor.intelliproperty.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class RegistActivity extends BaseActivity implements
		View.OnClickListener {

	private Button getCheckCode, registerBtn;
	private EditText registMsgcode, registPhone, registPassword;
	private String phoneNumber, checkCode, password;
	private TextView agreementTV, cancelRegist;
	/**
	 * Seconds left before another code may be requested; the countdown thread decrements it, the
	 * handler resets it to 30, and a "user exists" reply zeroes it.
	 */
	private int waitTime = 30;
	private Context context;
	private Toast toast;
	private SpManager sp;
	private CheckBox subscribeCB;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		sp = SpManager.getInstance(context);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_regist);
		initView();
	}

	private void initView() {
		registPhone = (EditText) findViewById(R.id.regist_phone);
		registMsgcode = (EditText) findViewById(R.id.regist_msgcode);
		registPassword = (EditText) findViewById(R.id.regist_password);
		getCheckCode = (Button) findViewById(R.id.get_check_code);
		registerBtn = (Button) findViewById(R.id.register_btn);
		subscribeCB = (CheckBox) findViewById(R.id.subscribe_cb);
		agreementTV = (TextView) findViewById(R.id.agreement_tv);
		cancelRegist = (TextView) findViewById(R.id.cancel_regist);
		LinearLayout agreementLL = (LinearLayout) findViewById(R.id.agreement_ll);
		getCheckCode.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		agreementTV.setOnClickListener(this);
		cancelRegist.setOnClickListener(this);
		// In registration mode the user must see and tick the agreement; in retrieval mode it is
		// hidden and the button reads as a confirm.
		if (sp.isRegistMode()) {

			agreementLL.setVisibility(View.VISIBLE);
			registerBtn.setText(R.string.regist);
		} else {
			agreementLL.setVisibility(View.GONE);
			registerBtn.setText(R.string.confrim);
		}
	}

	/**
	 * Single listener for all four clickable views, dispatched by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_regist:
			finish();
			break;
		case R.id.get_check_code:
			phoneNumber = registPhone.getText().toString();
			// Nothing is sent or locked unless StringUtils.judgePhoneNums accepts the number.
			if (StringUtils.judgePhoneNums(context, phoneNumber)) {
				getCheckCode();
				// 重置并发送按钮状态
				getCheckCode.setClickable(false);
				getCheckCode.setText(getResources().getString(R.string.resend)
						+ "(" + waitTime + ")");
				// Loop sends about 30 updates a second apart, then one reset message; setting
				// waitTime to 0 elsewhere ends it within a second.
				new Thread(new Runnable() {
					public void run() {
						while (waitTime > 0) {
							handler.sendEmptyMessage(R.id.msg_reset_wait_time);
							if (waitTime <= 0) {
								break;
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Locks on the activity, the same lock the code-request failure uses
							// to zero waitTime.
							synchronized (RegistActivity.this) {
								waitTime--;
							}
						}
						handler.sendEmptyMessage(R.id.msg_reset_request_btn);
					}
				}).start();
			}
			break;
		case R.id.agreement_tv:
			startActivity(new Intent(context, AgreementActivity.class));
			break;
		case R.id.register_btn:
			if (checkInput()) {
				if (sp.isRegistMode()) {
					regist();
				} else {
					confirm();
				}
			}
			break;
		default:
			break;
		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.msg_reset_wait_time) {
				getCheckCode.setText(getResources().getString(R.string.resend)
						+ "(" + waitTime + ")");
			}
			if (msg.what == R.id.msg_reset_request_btn) {
				getCheckCode.setText(getResources().getString(
						R.string.getCheckCode));
				getCheckCode.setClickable(true);
				// Restored here, not in the thread, so the next request starts from 30 again.
				waitTime = 30;
			}
		}
	};

	/**
	 * The type flag tells the server which flow the code is for; the phone number is the one read
	 * when the button was clicked.
	 */
	private void getCheckCode() {
		Map<String, String> map = new HashMap<String, String>();
		if (sp.isRegistMode()) {
			map.put("types", "0");// 0注册1找回
		} else {
			map.put("types", "1");
		}
		map.put("userName", phoneNumber);
		List<NameValuePair> params = Parameters.getRequsetJson(
				NetConstants.BizCode_GetCheckCode, map);
		NetManager netManager = new NetManager();
		netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null,
				new PropertyHttpCallback(RegistActivity.this, true) {

					@Override
					protected void onFailed(String resultCode, String msg) {
						super.onFailed(resultCode, msg);
						if (NetConstants.ResultCode_CheckCodeSendFailed.equals(resultCode)) {
							toast = Toast
									.makeText(
											context,
											R.string.toast_check_code_send_error,
											Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						// Result code "2" shows the already-registered toast and zeroes waitTime
						// so the countdown stops and the button comes back early.
						if(resultCode.equals("2")){
							toast = Toast
									.makeText(
											context,
											"该用户已注册",
											Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							synchronized (RegistActivity.this) {
								waitTime = 0;
							}
						}
					}
				});
	}

	/**
	 * Sends the hashed password, the code and the device registration id; success stores the user
	 * name, marks logged in and opens LoginActivity.
	 */
	private void regist() {
		// 加密
		password = MD5Utils.encryption(password);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", phoneNumber);
		map.put("userPwd", password);
		map.put("Vcode", checkCode);
		map.put("RegistrationID", PkgTools.getRegistrationID(context));
		List<NameValuePair> params = Parameters.getRequsetJson(
				NetConstants.BizCode_Register, map);
		NetManager netManager = new NetManager();
		netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null,
				new PropertyHttpCallback(RegistActivity.this, true) {

					@Override
					protected void onSuccessed(ResultData resultData) {
						super.onSuccessed(resultData);
						sp.setUserName(phoneNumber);
						sp.setLogin(true);
						// The password is read again from the field so LoginActivity receives the
						// text as typed, not the hash.
						String passWord = registPassword.getText().toString();
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("password", passWord);
						context.startActivity(intent);
						finish();
					}

					@Override
					protected void onFailed(String resultCode, String msg) {
						super.onFailed(resultCode, msg);
						// Only the user-exists and wrong-code failures get a toast here.
						if (NetConstants.ResultCode_UserExist.equals(resultCode)) {
							toast = Toast.makeText(context,
									R.string.toast_user_exist,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else if (NetConstants.ResultCode_CheckCodeError.equals(resultCode)) {
							toast = Toast.makeText(context,
									R.string.toast_phone_check_error,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				});

	}

	// 提交验证码和新密码
	private void confirm() {
		// 加密
		password = MD5Utils.encryption(password);
		Map<String, String> map = new HashMap<String, String>();
		// The key names differ from those in regist, such as "username" and "newpassword".
		map.put("username", phoneNumber);
		map.put("Vcode", checkCode);
		map.put("newpassword", password);
		List<NameValuePair> params = Parameters.getRequsetJson(
				NetConstants.BizCode_RetrievePassword, map);
		NetManager netManager = new NetManager();
		netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null,
				new PropertyHttpCallback(RegistActivity.this, true) {

					@Override
					protected void onSuccessed(ResultData resultData) {

						super.onSuccessed(resultData);
						// Unlike regist, login state is not set; only the user name is stored
						// before going to LoginActivity.
						sp.setUserName(phoneNumber);
						String passWord = registPassword.getText().toString();
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("password", passWord);
						context.startActivity(intent);
						finish();
					}

					@Override
					protected void onFailed(String resultCode, String msg) {
						super.onFailed(resultCode, msg);
						if (NetConstants.ResultCode_CheckCodeError.equals(resultCode)) {
							toast = Toast.makeText(context,
									R.string.toast_phone_check_error,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}

				});

	}

	/**
	 * Checks run in order and only the first failure is toasted: phone, code, password empty, then
	 * password shorter than 6.
	 */
	private boolean checkInput() {
		boolean isOk = false;
		phoneNumber = registPhone.getText().toString();
		checkCode = registMsgcode.getText().toString();
		password = registPassword.getText().toString();
		if (StringUtil.isEmpty(phoneNumber)) {
			toast = Toast.makeText(context, R.string.toast_phone_number_hint,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(checkCode)) {
			toast = Toast.makeText(context, R.string.toast_check_code_hint,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(password)) {
			toast = Toast.makeText(context, R.string.toast_password_hint,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (password.length() < 6) {
			toast = Toast.makeText(context, "密码至少为6位", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (sp.isRegistMode()) {
			if (subscribeCB.isChecked()) {
				isOk = true;
			} else {
				toast = Toast.makeText(context,
						R.string.toast_agreement_check, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			isOk = true;
		}
		return isOk;
	}

}
