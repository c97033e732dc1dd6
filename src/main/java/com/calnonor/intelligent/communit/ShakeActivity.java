/*
 * Runs a shake-to-win screen. When a network is connected, getShakeCounts asks for the remaining
 * shake count and registers a ShakeListener only if it is above zero. Each shake plays a sound and
 * vibrates, and unless ViewUtils.isFastDoubleClick rejects it, startShake requests a draw. That
 * reply brings back a new count and maybe a prize row. The count is kept in SpManager and checked
 * on every shake, so shakes do nothing once it reaches 0. The result overlay hides itself after
 * two seconds or on tap, and onDestroy stops the listener.
 */
package com.calnonor.intelligent.communit;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.ShakeListener;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.StringUtils;
import com.calnonor.intelligent.communit.utils.ViewUtils;
import com.calnonor.intelliproperty.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 *	摇一摇
 */
public class ShakeActivity extends BaseActivity {
	
	private ShakeListener mShakeListener;
	private Vibrator mVibrator;
	private Context context;
	private TextView shakeCountsTV;
	private RelativeLayout shakeResultRL;
	private TextView shakeResultTV;
	private SpManager sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no connected network only the no-network layout is shown; initView never runs and
		// the fields stay null.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); // 获取网络连接服务
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			MyApplication.getInstance().addActivity(this);
			setContentView(R.layout.activity_shake);
			context = this;
			sp = SpManager.getInstance(context);
			initView();
		} else {
			setContentView(R.layout.activity_no_network);
		}
	}
	
	private void initView() {
		shakeCountsTV = (TextView) findViewById(R.id.tv_shake_counts);
		shakeResultRL = (RelativeLayout) findViewById(R.id.rl_shake_result);
		shakeResultRL.setVisibility(View.GONE);
		shakeResultRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shakeResultRL.setVisibility(View.GONE);
			}
		});
		shakeResultTV = (TextView) findViewById(R.id.tv_shake_result);		
		// The result text is two-thirds of the screen wide and placed one-third down; on a
		// 1080x1920 screen that is 720 wide with a 640 top margin.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MyApplication.screenWidth*2/3,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		layoutParams.setMargins(0, MyApplication.screenHeight/3, 0, 0);
		shakeResultTV.setLayoutParams(layoutParams);
		shakeResultTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shakeResultRL.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getShakeCounts();
	}

	private void getShakeCounts() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", sp.getUserName());
		// "0" only queries the remaining count; startShake sends "1" to spend a shake and draw.
		map.put("shake", "0");
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_ShakingGetDiscount, map);
		new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(this,true) {
			
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				if(resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
					String shakenum = resultData.getShakenum();
					if(shakenum.equals("0")) {
						shakeCountsTV.setText("亲，改天再来吧");
					} else {
						String defaultShake = getResources().getString(R.string.shake_counts);
						// The digits that StringUtils.getNum finds in the string resource are
						// replaced with the server's count.
						defaultShake = defaultShake.replace(StringUtils.getNum(defaultShake), shakenum);
						shakeCountsTV.setText(defaultShake);
					}
					shakeCountsTV.setVisibility(View.VISIBLE);
					// The stored count is what onShake checks before doing anything.
					sp.setShakenum(Integer.valueOf(shakenum));
					// A listener is created only when shakes remain, so with a count of 0 shaking
					// has no effect at all.
					if(Integer.valueOf(shakenum) > 0) {
						initShakeListener();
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
	
	private void initShakeListener() {
		mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		mShakeListener = new ShakeListener(context);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				// Sound and vibration run on every shake while the stored count is positive; only
				// the network draw is skipped for shakes that come too close together.
				if(sp.getShakenum() > 0) {
					startVibrator();
					if(!ViewUtils.isFastDoubleClick()) {
						startShake();
					}
				}
			}
		});	
	}
	
	private void startVibrator() {
		// A new player is made for each shake and released when playback completes.
		MediaPlayer player = MediaPlayer.create(this,R.raw.shake);
		player.setLooping(false);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
        player.start();
		// Pattern: wait 250 ms, vibrate 250 ms, wait 250 ms, vibrate 250 ms; -1 plays it once
		// without repeating.
		mVibrator.vibrate( new long[]{250 , 250 , 250 , 250}, -1);
	}
	
	private void startShake() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", sp.getUserName());
		map.put("shake", "1");
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_ShakingGetDiscount, map);
		new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(this,true) {
			
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				if(resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
					String shakenum = resultData.getShakenum();
					if(shakenum.equals("0")) {
						shakeCountsTV.setText("亲，改天再来吧");
					} else {
						String defaultShake = getResources().getString(R.string.shake_counts);
						defaultShake = defaultShake.replace(StringUtils.getNum(defaultShake), shakenum);
						shakeCountsTV.setText(defaultShake);
					}
					shakeCountsTV.setVisibility(View.VISIBLE);
					sp.setShakenum(Integer.valueOf(shakenum));
					// The prize is the first row; an empty list, or a merName equal to the text
					// "null", shows the no-result message instead.
					if(resultData.getResultData().isEmpty()) {
						showNoResult();
					} else {
						if(resultData.getResultData().get(0).get("merName").equals("null")) {
							showNoResult();
						} else {
							showShakeResult(resultData.getResultData().get(0));
						}
					}
				}
			}
			
			@Override
			protected void onFailed(String resultCode, String msg) {
				super.onFailed(resultCode, msg);
				showNoResult();
			}
			
			@Override
			public void onFailure(String err) {
				super.onFailure(err);
				showNoResult();
			}
		});
	}
	
	private void showNoResult() {
		shakeResultRL.setVisibility(View.VISIBLE);
		shakeResultTV.setText("亲，什么也没有摇到哦");
		// The overlay hides 2000 ms later even if the user has not tapped it.
		new Handler().postDelayed(new Runnable(){    
            public void run() {    
                shakeResultRL.setVisibility(View.GONE);
            }    
         }, 2000);
	}
	
	private void showShakeResult(Map<String,String> map) {
		shakeResultRL.setVisibility(View.VISIBLE);
		shakeResultTV.setText("恭喜您获得了由"+map.get("merName")+"提供的价值"+map.get("money")+"元的"+map.get("merTitle"));
		new Handler().postDelayed(new Runnable(){    
            public void run() {    
                shakeResultRL.setVisibility(View.GONE);
            }    
         }, 2000);
	}
	
	@Override
	protected void onDestroy() {
		// The listener is null when there was no network or no shakes were left.
		if(mShakeListener != null) {
			mShakeListener.stop();
		}
		super.onDestroy();
	}

}
