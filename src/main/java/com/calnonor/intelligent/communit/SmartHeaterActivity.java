/*
 * Shows live readings for the user's bound water heater and controls its heating. onCreate starts
 * SocketService, registers MainReceiver for three broadcast actions and calls checkBind, which
 * asks the server whether the logged-in phone number has a device. If a device is bound, its
 * serial is stored in SpManager and one Timer drives data polling every 30 s through handler and a
 * weather task every hour; if not, a dialog sends the user to scan the device code. Polled records
 * are rebroadcast to MainReceiver, which redraws every gauge. Heating commands go out through
 * SocketMsgUtils once the server reports the device connected, while the switch icon changes only
 * when heatingOn or heatingOff runs from the status query or the socket broadcast.
 */
package com.calnonor.intelligent.communit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.bean.DataCollection;
import com.calnonor.intelligent.communit.bean.JuheWeatherBean;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.myview.MySinkingView;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.thread.JuheWeatherTask;
import com.calnonor.intelligent.communit.utils.SocketMsgUtils;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.ViewUtils;
import com.calnonor.intelliproperty.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartHeaterActivity extends BaseActivity {

	/**
	 * Set to this activity in onCreate; the network callbacks and the receiver use it for toasts,
	 * services and broadcasts.
	 */
	private Context context;

	private LinearLayout dataLL;
	private ImageView weatherIV;
	private TextView outdoorTempTV;
	private TextView outdoorHumiTV;
	private TextView outdoorHumiDesTV;
	private TextView outdoorPmTV;
	private TextView outdoorPmDesTV;
	private TextView outdoorLightTV;
	private TextView outdoorLightDesTV;

	private TextView elecTV;
	private TextView chargeTV;
	private TextView waterYieldDesTV;
	private ImageButton switchIB;
	private ImageView heatingAnimPB;

	private RelativeLayout bgWaterTempRL;
	private MySinkingView mySinkingView;
	private TextView waterTempTV;
	private TextView indoorTempTV;
	private TextView indoorHumiTV;
	private SeekBar tempSetSB;

	private RelativeLayout bgWaterGageRL;
	private ImageView pointerIV;
	private ImageView warningIV;
	private TextView waterGageTV;
	private TextView waterGageDesTV;

	/**
	 * Shown in place of dataLL whenever the latest water temperature is missing or flagged faulty.
	 */
	private ImageView noDataIV;

	/**
	 * Reassigned for every message, so it only ever holds the most recently shown toast.
	 */
	private Toast toast;

	/**
	 * Warning sound for the water gage; the receiver releases the previous instance before it may
	 * create a new one, and onDestroy releases the last.
	 */
	private MediaPlayer player;

	private SpManager sp;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives only while the activity
	 * exists.
	 */
	private MainReceiver receiver;

	/**
	 * Stays null until checkBind finds a binding, which is why onDestroy checks it before
	 * cancelling.
	 */
	private Timer timer;

	/**
	 * The Timer thread posts msg_data_collection_start here every 30 s, so each poll request
	 * starts on the main thread rather than on the timer thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.msg_data_collection_start) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("tableName", "datacollection"));
				params.add(new BasicNameValuePair("solarSn", sp.getSolarSn()));
				// Looks up the datacollection table by the stored solar serial.
				new NetManager().httpPost("http://203.0.113.10:8080/DeviceServlet/Search", null, params, null, new PropertyHttpCallback(SmartHeaterActivity.this, false) {
					@Override
					protected void onSuccessed(ResultData resultData) {
						super.onSuccessed(resultData);
						if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
							// Only the first returned row is used, as the latest record for this
							// device.
							Map<String, String> resultMap = resultData.getResultData().get(0);
                            DataCollection dataCollection = new DataCollection();
                            dataCollection.setSolarSn(resultMap.get("solarSn"));
                            dataCollection.setWaterTemperature(resultMap.get("waterTemperature"));
                            dataCollection.setWaterGage(resultMap.get("waterGage"));
                            dataCollection.setOutsideTemperature(resultMap.get("outsideTemperature"));
                            dataCollection.setOutsideHumidity(resultMap.get("outsideHumidity"));
                            dataCollection.setInsideTemperature(resultMap.get("insideTemperature"));
                            dataCollection.setInsideHumidity(resultMap.get("insideHumidity"));
                            dataCollection.setIlluminance(resultMap.get("illuminance"));
                            dataCollection.setPm(resultMap.get("pm"));
                            dataCollection.setUploadTime(resultMap.get("uploadTime"));
                            dataCollection.setSensorType(resultMap.get("sensorType"));
                            dataCollection.setErrorType(resultMap.get("errorType"));

                            // The record is not drawn here; it is broadcast under the action
                            // MainReceiver listens for, so all display logic stays in onReceive.
                            Intent intent = new Intent("com.calnonor.solar.DataCollectionOK");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("datacollection", dataCollection);
                            intent.putExtras(bundle);
                            context.sendBroadcast(intent);

						}
					}

					@Override
					protected void onFailed(String resultCode, String msg) {
						super.onFailed(resultCode, msg);
					}

					@Override
					public void onFailure(String err) {
						super.onFailure(err);
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heater);

		context = this;
		sp = SpManager.getInstance(context);
		// Cleared on every start, so the switch and the seek bar stay blocked until MainReceiver
		// accepts a valid water temperature.
		sp.setDataNormal(false);

		showLeftButton();
		setTitleName(getResources().getString(R.string.smart_heater));

		initView();
		checkBind();

		// Started here and stopped in onDestroy; its WaterHeater broadcast is what turns the
		// heating display on or off.
		context.startService(new Intent(context, SocketService.class));
		receiver = new MainReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calnonor.solar.DataCollectionOK");
		intentFilter.addAction("com.calnonor.solar.GetWeatherData");
		intentFilter.addAction("com.calnonor.solar.SocketService.WaterHeater");
		registerReceiver(receiver, intentFilter);

	}

	/**
	 * Shown only when checkBind finds no binding; both buttons close this activity, and confirm
	 * first opens CaptureActivity so a device can be scanned and bound.
	 */
	private void createDeiviceBindingDialog() {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
		// Two thirds of the screen width, e.g. 1080 px gives 720 px; the height follows the
		// message.
		layoutParams.width = MyApplication.screenWidth * 2 / 3;
		layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

		dialogLayout.setLayoutParams(layoutParams);

		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		title.setVisibility(View.GONE);

		((TextView) dialog.findViewById(R.id.dialog_message)).setText("请扫描热水器设备二维码进行绑定");

		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel leaves the screen, because without a binding no polling was started and
				// nothing on it would update.
				finish();
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, CaptureActivity.class));

				SmartHeaterActivity.this.finish();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void initView() {
		weatherIV = (ImageView) findViewById(R.id.iv_weather);
		outdoorTempTV = (TextView) findViewById(R.id.tv_outdoor_temp);
		outdoorHumiTV = (TextView) findViewById(R.id.tv_outdoor_humi);
		outdoorHumiDesTV = (TextView) findViewById(R.id.tv_outdoor_humi_des);
		outdoorPmTV = (TextView) findViewById(R.id.tv_outdoor_pm);
		outdoorPmDesTV = (TextView) findViewById(R.id.tv_outdoor_pm_des);
		outdoorLightTV = (TextView) findViewById(R.id.tv_outdoor_light);
		outdoorLightDesTV = (TextView) findViewById(R.id.tv_outdoor_light_des);

		elecTV = (TextView) findViewById(R.id.tv_elec);
		chargeTV = (TextView) findViewById(R.id.tv_charge);
		waterYieldDesTV = (TextView) findViewById(R.id.tv_water_yield_des);
		// The null check guards the custom font before it is applied to the water-yield line.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/FZMWFont.ttf");
		if (typeFace != null) {
			waterYieldDesTV.setTypeface(typeFace);
		}

		// The volume and person count in this message are fixed strings, not values from the
		// readings.
		String haveWater = "<font color=\"#af000000\">“亲爱哒！您当前有水</font>";
		String volume = "<font color=\"#ff0000\">130L</font>";
		String enoughFor = "<font color=\"#af000000\">，可供</font>";
		String persons = "<font color=\"#ff0000\">3</font>";
		String toBathe = "<font color=\"#af000000\">人沐浴哦！”</font>";
		waterYieldDesTV.setText(Html.fromHtml(haveWater + volume + enoughFor + persons + toBathe));

		switchIB = (ImageButton) findViewById(R.id.ib_switch);
		switchIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				heatingOnClick();
			}
		});

		heatingAnimPB = (ImageView) findViewById(R.id.pb_heating_anim);

		bgWaterTempRL = (RelativeLayout) findViewById(R.id.rl_bg_water_temp);

		// The sinking view and the image inside it are both 304 × 304 px, centered in the
		// water-temperature background.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(304, 304);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		mySinkingView = new MySinkingView(this);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(304, 304));
		imageView.setImageResource(R.drawable.charming);
		mySinkingView.addView(imageView);
		// Starts empty; MainReceiver sets the level from the first valid water temperature.
		mySinkingView.setPercent(0);
		bgWaterTempRL.addView(mySinkingView, rl);

		noDataIV = (ImageView) findViewById(R.id.iv_no_data);
		dataLL = (LinearLayout) findViewById(R.id.ll_data);
		waterTempTV = (TextView) findViewById(R.id.tv_water_temp);
		indoorTempTV = (TextView) findViewById(R.id.tv_indoor_temp);
		indoorHumiTV = (TextView) findViewById(R.id.tv_indoor_humi);
		tempSetSB = (SeekBar) findViewById(R.id.sb_temp_set);
		// Disabled until MainReceiver gets a valid water temperature, then enabled.
		tempSetSB.setEnabled(false);
		// While the heater is off, touches are consumed by returning true, so the bar cannot move
		// and a hint toast appears instead.
		tempSetSB.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (!sp.isHeaterOn()) {
					toast = Toast.makeText(context, "请先开启加热模式", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					result = true;
				}
				return result;
			}
		});
		tempSetSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A new target is sent only on release and only while heating is on, so dragging
				// does not send a command for every step.
				if (sp.isHeaterOn()) {
					heatingBarOnClick();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress p stands for a target of p + 35 degrees, which must exceed the water
				// temperature. E.g. water 50 gives a minimum of 51; progress 10 (45) is pushed
				// back to 16. Water 30 gives 31 - 35 < 0, so progress becomes 0. The reset fires
				// this callback again, but then progress + 35 equals the minimum, so it does not
				// loop.
				if (sp.isDataNormal()) {
					// waterTempTV holds the whole number written by MainReceiver; the degree sign
					// is stripped before parsing.
					String waterTemp = waterTempTV.getText().toString().replace("°", "");
					int mininum = Integer.valueOf(waterTemp) + 1;
					if (progress + 35 < mininum) {
						toast = Toast.makeText(context, R.string.toast_heating_temp_low, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						if (mininum - 35 > 0) {
							seekBar.setProgress(mininum - 35);

						} else {
							seekBar.setProgress(0);
						}

					}
				}
			}
		});

		bgWaterGageRL = (RelativeLayout) findViewById(R.id.rl_bg_water_gage);
		pointerIV = (ImageView) findViewById(R.id.iv_pointer);
		warningIV = (ImageView) findViewById(R.id.iv_warning);
		waterGageTV = (TextView) findViewById(R.id.tv_water_gage);
		waterGageDesTV = (TextView) findViewById(R.id.tv_water_gage_des);

	}

	/**
	 * Queries bindingphoneinfo by the logged-in user name. Success saves the serial, marks the
	 * binding and starts all periodic work. Any other result code clears the serial and shows the
	 * binding dialog. Failed and failure callbacks only delegate to the base class.
	 */
	private void checkBind() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tableName", "bindingphoneinfo"));
		params.add(new BasicNameValuePair("phoneNumber", sp.getUserName()));
		new NetManager().httpPost("http://203.0.113.10:8080/DeviceServlet/Search", null, params, null, new PropertyHttpCallback(this, true) {
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
					Map<String, String> resultMap = resultData.getResultData().get(0);
					sp.setSolarSn(resultMap.get("solarSn"));
					sp.setBinding(true);
					timer = new Timer();
					// First run has no delay, then repeats every 30000 ms; the task only posts to
					// handler.
					timer.schedule(new TimerTask() {
						public void run() {
							handler.sendEmptyMessage(R.id.msg_data_collection_start);
						}
					}, 0, 30000);

					// Heating status and savings are fetched once right after binding; later
					// savings refreshes come from heatingOn.
					getDeviceHeatingStatus();

					getElecCharge();

					// Shares the single Timer thread with the data task; 60 * 60 * 1000 =
					// 3,600,000 ms, so the weather refreshes hourly, starting immediately.
					timer.schedule(new JuheWeatherTask(context), 0, 60 * 60 * 1000);
				} else {
					sp.setSolarSn("");
					sp.setBinding(false);
					createDeiviceBindingDialog();
				}

			}

			@Override
			protected void onFailed(String resultCode, String msg) {
				super.onFailed(resultCode, msg);
			}

			@Override
			public void onFailure(String err) {
				super.onFailure(err);
			}
		});
	}

	/**
	 * Reads devicestatus once so the screen reflects heating already running on the device; any
	 * status other than "10" leaves the display as it is.
	 */
	private void getDeviceHeatingStatus() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tableName", "devicestatus"));
		params.add(new BasicNameValuePair("solarSn", sp.getSolarSn()));
		new NetManager().httpPost("http://203.0.113.10:8080/DeviceServlet/Search", null, params, null, new PropertyHttpCallback(this, false) {
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
					Map<String, String> resultMap = resultData.getResultData().get(0);
					String heatingStatus = resultMap.get("heatingStatus");
					if (heatingStatus.equals("10")) { // 加热中
						String heatingTemperature = resultMap.get("heatingTemperature");
						heatingOn(heatingTemperature);
					}
				}
			}

			@Override
			protected void onFailed(String resultCode, String msg) {
				super.onFailed(resultCode, msg);
			}

			@Override
			public void onFailure(String err) {
				super.onFailure(err);
			}
		});

	}

	/**
	 * Toggles heating. It is refused on a fast repeat tap or while readings are invalid, and the
	 * command is sent only if deviceinfo reports connectStatus "1". The switch icon is not changed
	 * here; it waits for the socket service broadcast.
	 */
	private void heatingOnClick() {
		if (ViewUtils.isFastDoubleClick()) { // 双击快
			toast = Toast.makeText(context, context.getResources().getString(R.string.toast_click_delay), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (!sp.isDataNormal()) {
			toast = Toast.makeText(context, context.getResources().getString(R.string.toast_water_temp_no_data), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tableName", "deviceinfo"));
			params.add(new BasicNameValuePair("solarSn", sp.getSolarSn()));
			new NetManager().httpPost("http://203.0.113.10:8080/DeviceServlet/Search", null, params, null, new PropertyHttpCallback(this, true) {
				@Override
				protected void onSuccessed(ResultData resultData) {
					super.onSuccessed(resultData);
					if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
						Map<String, String> resultMap = resultData.getResultData().get(0);
						String connectStatus = resultMap.get("connectStatus");
						if (connectStatus.equals("1")) {
							// The stored flag is flipped before sending, so the message carries
							// the requested state and the bar's target, e.g. progress 20 sends 55
							// degrees.
							sp.setHeaterOn(!sp.isHeaterOn());
							SocketMsgUtils.sendHeatingMsg(SmartHeaterActivity.this, sp.isHeaterOn(), tempSetSB.getProgress() + 35);
						} else {
							toast = Toast.makeText(context, R.string.toast_heater_connect_error, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}

				// Unlike heatingBarOnClick, a rejected request here also shows the connection
				// error toast.
				@Override
				protected void onFailed(String resultCode, String msg) {
					super.onFailed(resultCode, msg);
					toast = Toast.makeText(context, R.string.toast_heater_connect_error, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

				@Override
				public void onFailure(String err) {
					super.onFailure(err);
				}
			});
		}

	}

	/**
	 * Same checks as heatingOnClick, but it keeps the on or off state and resends it with the
	 * bar's new target temperature.
	 */
	private void heatingBarOnClick() {
		if (ViewUtils.isFastDoubleClick()) { // 双击快
			toast = Toast.makeText(context, context.getResources().getString(R.string.toast_click_delay), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (!sp.isDataNormal()) {
			toast = Toast.makeText(context, context.getResources().getString(R.string.toast_water_temp_no_data), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tableName", "deviceinfo"));
			params.add(new BasicNameValuePair("solarSn", sp.getSolarSn()));
			new NetManager().httpPost("http://203.0.113.10:8080/DeviceServlet/Search", null, params, null, new PropertyHttpCallback(this, true) {
				@Override
				protected void onSuccessed(ResultData resultData) {
					super.onSuccessed(resultData);
					if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
						Map<String, String> resultMap = resultData.getResultData().get(0);
						String connectStatus = resultMap.get("connectStatus");
						if (connectStatus.equals("1")) {
							SocketMsgUtils.sendHeatingMsg(context, sp.isHeaterOn(), tempSetSB.getProgress() + 35);
						} else {
							toast = Toast.makeText(context, R.string.toast_heater_connect_error, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}

				@Override
				protected void onFailed(String resultCode, String msg) {
					super.onFailed(resultCode, msg);
				}

				@Override
				public void onFailure(String err) {
					super.onFailure(err);
				}
			});
		}

	}

	/**
	 * Reverses the bar mapping, e.g. 60 degrees gives progress 25. The switch then shows the off
	 * image, since the next press turns heating off.
	 */
	private void heatingOn(String heatingTemperature) {
		int currentTemp = Integer.valueOf(heatingTemperature);
		int progress = currentTemp - 35;
		sp.setHeaterOn(true);
		switchIB.setImageResource(R.drawable.off);
		heatingAnimPB.setVisibility(View.VISIBLE);
		// This fires onProgressChanged, which may raise the target to the water temperature plus
		// one while readings are valid.
		tempSetSB.setProgress(progress);

		toast = Toast.makeText(context, R.string.toast_heating_on, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		// After 3000 ms the savings figures are refreshed on the calling thread's looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getElecCharge();
			}
		}, 3000);
	}

	/**
	 * Reads deviceinfo and fills the electricity and money savings lines; an empty value shows
	 * 0.00 instead. A non-empty charge also appends the extra highlighted title.
	 */
	private void getElecCharge() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tableName", "deviceinfo"));
		params.add(new BasicNameValuePair("solarSn", sp.getSolarSn()));
		new NetManager().httpPost("http://203.0.113.10:8080/DeviceServlet/Search", null, params, null, new PropertyHttpCallback(this, false) {
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
					Map<String, String> resultMap = resultData.getResultData().get(0);
					String totalElec = resultMap.get("totalElec");
					String totalCharge = resultMap.get("totalCharge");

					String label = "";
					String amount = "";
					String after = "";
					if (totalElec.equals("")) {
						label = "<font color=\"#af000000\">已为亲节省电量总计</font>";
						amount = "<font color=\"#ff0000\">0.00°</font>";
						after = "<font color=\"#af000000\">呦!</font>";
						elecTV.setText(Html.fromHtml(label + amount + after));
					} else {
						label = "<font color=\"#af000000\">已为亲节省电量总计</font>";
						amount = "<font color=\"#ff0000\">" + totalElec + "°</font>";
						after = "<font color=\"#af000000\">呦!</font>";
						elecTV.setText(Html.fromHtml(label + amount + after));
					}

					if (totalCharge.equals("")) {
						label = "<font color=\"#af000000\">您已节约费用</font>";
						amount = "<font color=\"#ff0000\">¥0.00</font>";
						after = "<font color=\"#af000000\">!</font>";
						chargeTV.setText(Html.fromHtml(label + amount + after));
					} else {
						label = "<font color=\"#af000000\">您已节约费用</font>";
						amount = "<font color=\"#ff0000\">¥" + totalCharge + "</font>";
						after = "<font color=\"#af000000\">! 成为本月</font>";
						String title = "<font color=\"#ff0000\">节能达人</font>";
						String end = "<font color=\"#af000000\">!</font>";
						chargeTV.setText(Html.fromHtml(label + amount + after + title + end));
					}
				}
			}

			@Override
			protected void onFailed(String resultCode, String msg) {
				super.onFailed(resultCode, msg);
			}

			@Override
			public void onFailure(String err) {
				super.onFailure(err);
			}
		});
	}

	/**
	 * Only updates the stored flag and the display; no command is sent from here.
	 */
	private void heatingOff() {
		sp.setHeaterOn(false);
		switchIB.setImageResource(R.drawable.on);
		heatingAnimPB.setVisibility(View.INVISIBLE);

		toast = Toast.makeText(context, R.string.toast_heating_off, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Cancelling the timer stops both the data polling and the weather task before the service is
	 * stopped and the receiver is removed.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		if (player != null) {
			player.release();
		}
		context.stopService(new Intent(context, SocketService.class));
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * Inner class so it can reach the activity's views and SpManager; each action is checked on
	 * its own and handled on the main thread.
	 */
	class MainReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.calnonor.solar.DataCollectionOK".equals(intent.getAction())) {
				DataCollection dataCollection = (DataCollection) intent.getExtras().getSerializable("datacollection");

				if (dataCollection != null) {

					String sensorType = dataCollection.getSensorType();
					// sensorType is scanned for digits, each hiding one field: 1 water
					// temperature, 2 gage, 3 outdoor temperature, 4 outdoor humidity, 5 and 6
					// indoor temperature and humidity, 7 light. Null, empty and the literal text
					// "null" also count as missing.
					if ((sensorType != null && sensorType.contains("1")) || dataCollection.getWaterTemperature() == null || dataCollection.getWaterTemperature().equals("") || dataCollection.getWaterTemperature().equals("null")) {
						mySinkingView.clear();
						mySinkingView.setPercent(0);
						sp.setDataNormal(false);
						tempSetSB.setEnabled(false);
						noDataIV.setVisibility(View.VISIBLE);
						dataLL.setVisibility(View.GONE);
					} else {
						// E.g. 45.6 shows "45" and fills the sinking view to 0.456.
						float t = Float.valueOf(dataCollection.getWaterTemperature());
						int waterTemp = (int) t;
						waterTempTV.setText(waterTemp + "");

						mySinkingView.clear();
						mySinkingView.setPercent(t / 100);
						sp.setDataNormal(true);
						tempSetSB.setEnabled(true);
						noDataIV.setVisibility(View.GONE);
						dataLL.setVisibility(View.VISIBLE);
					}

					// Releases the previous sound before this record decides whether to play a new
					// one.
					if (player != null) {
						player.release();
					}
					if ((sensorType != null && sensorType.contains("2")) || dataCollection.getWaterGage() == null || dataCollection.getWaterGage().equals("") || dataCollection.getWaterGage().equals("null")) {
						waterGageTV.setText(R.string.data_get_error);
						player = MediaPlayer.create(context, R.raw.warning);
						player.setLooping(false);
						player.start();
					} else {
						float gage = Float.valueOf(dataCollection.getWaterGage());
						Bitmap pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.water_gage_hand);
						// Below the alarm level stored in SpManager the gauge looks normal. At or
						// above it, the warning background, icon and text appear and the sound
						// plays, with readings over 1.2 clamped to 1.2 first.
						if (gage < sp.getWaterGageAlarm()) {
							bgWaterGageRL.setBackgroundResource(R.drawable.bg_water_gage);
							warningIV.setVisibility(View.GONE);
							waterGageDesTV.setVisibility(View.GONE);
						} else {
							if (gage > 1.2) {
								gage = (float) 1.2;
								bgWaterGageRL.setBackgroundResource(R.drawable.bg_water_gage_warn);
								warningIV.setVisibility(View.VISIBLE);
								waterGageDesTV.setVisibility(View.VISIBLE);

								player = MediaPlayer.create(context, R.raw.warning);
								player.setLooping(false);
								player.start();
							} else {
								bgWaterGageRL.setBackgroundResource(R.drawable.bg_water_gage_warn);
								warningIV.setVisibility(View.VISIBLE);
								waterGageDesTV.setVisibility(View.VISIBLE);

								player = MediaPlayer.create(context, R.raw.warning);
								player.setLooping(false);
								player.start();
							}
						}
						// 1.2 mpa corresponds to a 270 degree pointer sweep
						int degrees = (int) (gage * 270 / 1.2);
						// E.g. a gage of 0.4 turns the pointer 0.4 * 270 / 1.2 = 90 degrees; the
						// clamp keeps it at or below 270, and the cast truncates fractions.
						pointerIV.setImageBitmap(ViewUtils.rotateBitmap(pointerBitmap, degrees));
						ViewUtils.recycleBitmap(pointerBitmap);
						// Shows the clamped value, so a reading of 1.5 appears as (1.2mpa).
						waterGageTV.setText("(" + gage + "mpa)");
					}

					// Indoor fields are updated only when valid; otherwise the previous text stays
					// rather than showing an error.
					if ((sensorType == null || !sensorType.contains("5")) && dataCollection.getInsideTemperature() != null && !dataCollection.getInsideTemperature().equals("") && !dataCollection.getInsideTemperature().equals("null")) {
						float t = Float.valueOf(dataCollection.getInsideTemperature());
						int insideTemp = (int) t;
						indoorTempTV.setText("室温 " + insideTemp + "°");
					}

					if ((sensorType == null || !sensorType.contains("6")) && dataCollection.getInsideHumidity() != null && !dataCollection.getInsideHumidity().equals("") && !dataCollection.getInsideHumidity().equals("null")) {
						System.out.println();
						float t = Float.valueOf(dataCollection.getInsideHumidity());
						int insideHumi = (int) t;
						indoorHumiTV.setText("湿度 " + insideHumi + "%");
					}

					// A faulty or missing outdoor temperature also resets the weather icon to the
					// undefined image.
					if ((sensorType != null && sensorType.contains("3")) || dataCollection.getOutsideTemperature() == null || dataCollection.getOutsideTemperature().equals("") || dataCollection.getOutsideTemperature().equals("null")) {
						weatherIV.setImageResource(R.drawable.undefined);
						outdoorTempTV.setText("");
					} else {
						float t = Float.valueOf(dataCollection.getOutsideTemperature());
						int outdoorTemp = (int) t;
						outdoorTempTV.setText((outdoorTemp + "°").trim());

					}

					if ((sensorType != null && sensorType.contains("4")) || dataCollection.getOutsideHumidity() == null || dataCollection.getOutsideHumidity().equals("") || dataCollection.getOutsideHumidity().equals("null")) {
						outdoorHumiDesTV.setText(getResources().getString(R.string.data_get_error));
						outdoorHumiTV.setVisibility(View.GONE);
					} else {
						float t = Float.valueOf(dataCollection.getOutsideHumidity());
						// Bands are below 40 dry, 40 to 60 fit, above 60 wet. The value is
						// truncated only for display, so 60.5 shows "60%" but counts as wet.
						if (t < 40) {
							outdoorHumiTV.setText((int) t + "%");
							outdoorHumiTV.setVisibility(View.VISIBLE);
							outdoorHumiDesTV.setText(R.string.dry);
						} else if (t >= 40 && t <= 60) {
							outdoorHumiTV.setText((int) t + "%");
							outdoorHumiTV.setVisibility(View.VISIBLE);
							outdoorHumiDesTV.setText(R.string.fit);
						} else if (t > 60) {
							outdoorHumiTV.setText((int) t + "%");
							outdoorHumiTV.setVisibility(View.VISIBLE);
							outdoorHumiDesTV.setText(R.string.wet);
						}
					}

					// Light shows the raw string when valid; otherwise only the error description
					// is visible.
					if ((sensorType != null && sensorType.contains("7")) || dataCollection.getIlluminance() == null || dataCollection.getIlluminance().equals("") || dataCollection.getIlluminance().equals("null")) {
						outdoorLightDesTV.setText(getResources().getString(R.string.data_get_error));
						outdoorLightTV.setVisibility(View.GONE);
						outdoorLightDesTV.setVisibility(View.VISIBLE);
					} else {
						outdoorLightTV.setText(dataCollection.getIlluminance() + "");
						outdoorLightTV.setVisibility(View.VISIBLE);
						outdoorLightDesTV.setVisibility(View.GONE);
					}

					// PM has no sensorType digit and is parsed as a whole number. Bands are up to
					// 50, 100, 150, 200 and 300, then above 300; e.g. 120 gives pm_level3.
					if (dataCollection.getPm() == null || dataCollection.getPm().equals("") || dataCollection.getPm().equals("null")) {
						outdoorPmDesTV.setText(getResources().getString(R.string.data_get_error));
						outdoorPmTV.setVisibility(View.GONE);
					} else {
						int pm = Integer.valueOf(dataCollection.getPm());
						if (pm <= 50) {
							outdoorPmTV.setText(pm + "");
							outdoorPmTV.setVisibility(View.VISIBLE);
							outdoorPmDesTV.setText(R.string.pm_level1);
						} else if (pm > 50 && pm <= 100) {
							outdoorPmTV.setText(pm + "");
							outdoorPmTV.setVisibility(View.VISIBLE);
							outdoorPmDesTV.setText(R.string.pm_level2);
						} else if (pm > 100 && pm <= 150) {
							outdoorPmTV.setText(pm + "");
							outdoorPmTV.setVisibility(View.VISIBLE);
							outdoorPmDesTV.setText(R.string.pm_level3);
						} else if (pm > 150 && pm <= 200) {
							outdoorPmTV.setText(pm + "");
							outdoorPmTV.setVisibility(View.VISIBLE);
							outdoorPmDesTV.setText(R.string.pm_level4);
						} else if (pm > 200 && pm <= 300) {
							outdoorPmTV.setText(pm + "");
							outdoorPmTV.setVisibility(View.VISIBLE);
							outdoorPmDesTV.setText(R.string.pm_level5);
						} else if (pm > 300) {
							outdoorPmTV.setText(pm + "");
							outdoorPmTV.setVisibility(View.VISIBLE);
							outdoorPmDesTV.setText(R.string.pm_level6);
						}
					}

				}
			}

			// The bean only has to be non-null; the image itself comes from JuheWeatherTask's
			// static weatherBitmap.
			if ("com.calnonor.solar.GetWeatherData".equals(intent.getAction())) {
				JuheWeatherBean weatherBean = (JuheWeatherBean) intent.getExtras().getSerializable("weather");
				if (weatherBean != null) {
					weatherIV.setImageBitmap(JuheWeatherTask.weatherBitmap);
				}
			}

			// The socket service sends JSON in which heatingStatus "0" turns the display off and
			// "1" turns it on with heatingTemperature. Other values are ignored, and malformed
			// JSON only prints a stack trace.
			if ("com.calnonor.solar.SocketService.WaterHeater".equals(intent.getAction())) {
				try {
					String content = intent.getExtras().getString("content");
					JSONObject object = new JSONObject(content);
					String heatingStatus = object.getString("heatingStatus");
					String heatingTemperature = object.getString("heatingTemperature");
					if (heatingStatus.equals("0")) // 关
					{
						heatingOff();
					} else if (heatingStatus.equals("1")) // 开
					{
						heatingOn(heatingTemperature);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
