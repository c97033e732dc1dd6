/*
 * Hosts the main three-tab pager (home, messages, mine) and keeps it in sync with a row of radio
 * buttons. The screen is built only while a network is connected; otherwise it shows a no-network
 * layout and rebuilds itself on resume once a connection appears. When online, startup reports the
 * push registration ID and may ask the server for a newer version. A newer version leads to a
 * confirm dialog, then a download dialog, while DownloadApkThread streams the APK to external
 * storage. That thread reports through the handler using the shared progress, mSavePath, fileName
 * and cancelUpdate fields; the handler updates the progress views and finally hands the file to
 * installApk, which checks its signature before launching the installer.
 */
package com.calnonor.intelligent.communit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.adapter.MyPagerAdapter;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.fragment.HomeFragment;
import com.calnonor.intelligent.communit.fragment.MineFragment;
import com.calnonor.intelligent.communit.fragment.MsgFragment;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.PkgTools;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	private Context context;
	private RadioButton homeRb;
	private RadioButton msgRb;
	private RadioButton mineRb;
	private HomeFragment homeFragment;
	private MsgFragment msgFragment;
	private MineFragment mineFragment;
	private ViewPager pager;
	private List<RadioButton> radioButtos;
	private SpManager sp;
	/**
	 * Written by the download thread and read by the handler when it draws the progress text and
	 * bar.
	 */
	public int progress;
	/**
	 * Set by the download dialog's cancel button and polled after every chunk written by the
	 * download thread.
	 */
	private boolean cancelUpdate;
	public String mSavePath;
	private Dialog mDownloadDialog;
	private ProgressBar progressBar;
	/**
	 * Holds the version row from the server; the download thread reads its "url" entry.
	 */
	private Map<String, String> dataMap;
	public String fileName;
	private TextView titleTV;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.msg_download:
				// 更新进度
				titleTV.setText("正在更新：" + progress + "%");
				progressBar.setProgress(progress);
				break;
			case R.id.msg_download_finish:
				// 安装文件
				installApk();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When offline, context and sp are never assigned; onResume relies on sp being null to
		// know it must recreate.
		if (info != null && info.isConnected()) {
			setContentView(R.layout.activity_main);
			context = this;
			sp = SpManager.getInstance(context);
			MyApplication.getInstance().addActivity(this);
			uploadJPushID();
			//检查更新
			long oldT = sp.getCheckUpdateTime();
			long newT = System.currentTimeMillis();
			if(newT - oldT > 0 && new Date(newT).getDay() != new Date(oldT).getDay())
			{
				checkUpdate();
			}
		}else
			setContentView(R.layout.activity_no_network);
	}

	private void checkUpdate() 
	{
		String versionCode = PkgTools.getCurrentVersion(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("versionCode", versionCode);
		// The current version travels as a string together with a fixed systemType of "0".
		map.put("systemType", "0");
		List<NameValuePair> param = Parameters.getRequsetJson(NetConstants.BizCode_GetVersionInfo, map);
		NetManager net = new NetManager();
		net.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, param, null, new PropertyHttpCallback(this, false) {
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
					//如果 vercode > versionCode ,表明有更新了
					if(Integer.valueOf(resultData.getResultData().get(0).get("vercode")) > Integer.valueOf(PkgTools.getCurrentVersion(context)))
					{
						initUpdateDiaLog(resultData.getResultData().get(0));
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
	 * Keeps the version row for the download thread and sizes the dialog to two thirds of the
	 * screen width (1080 px gives 720). Both buttons store the current time, so the next check
	 * waits until the weekday changes.
	 */
	protected void initUpdateDiaLog(Map<String, String> map) 
	{
		dataMap = map;
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
		layoutParams.width = MyApplication.screenWidth * 2 / 3;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		dialogLayout.setLayoutParams(layoutParams);
		TextView titleTV = (TextView) dialog.findViewById(R.id.dialog_title);
		titleTV.setText(R.string.update_alert);
		TextView messageTV = (TextView) dialog.findViewById(R.id.dialog_message);
		messageTV.setVisibility(View.GONE);
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sp.setCheckUpdateTime(System.currentTimeMillis());
				dialog.dismiss();
			}
		});
		Button confirmBtn = (Button) dialog.findViewById(R.id.confirm);
		confirmBtn.setText("立即更新");
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sp.setCheckUpdateTime(System.currentTimeMillis());
				dialog.dismiss();
				// 显示正在更新的进度框
				showDownloadDialog();
			}
		});
		dialog.show();
	}

	/**
	 * Reuses the alert layout, adds a 50 px horizontal progress bar and hides the confirm button.
	 * It also replaces the titleTV field with this dialog's title, which the handler then writes
	 * progress into.
	 */
	protected void showDownloadDialog() 
	{
		mDownloadDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		mDownloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDownloadDialog.setContentView(R.layout.alert_dialog);
		LinearLayout dialogLayout = (LinearLayout) mDownloadDialog.findViewById(R.id.dialog_layout);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
		layoutParams.width = MyApplication.screenWidth * 2 / 3;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		dialogLayout.setLayoutParams(layoutParams);
		titleTV = (TextView) mDownloadDialog.findViewById(R.id.dialog_title);
		titleTV.setText("正在更新");
		TextView messageTV = (TextView) mDownloadDialog.findViewById(R.id.dialog_message);
		messageTV.setVisibility(View.GONE);
		RelativeLayout relativeLayout = (RelativeLayout) mDownloadDialog.findViewById(R.id.rl_content);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 50);
		params.setMargins(30, 10, 30, 10);
		progressBar.setLayoutParams(params);
		relativeLayout.addView(progressBar);
		// 取消更新
		mDownloadDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadDialog.dismiss();
				// The thread notices this only after its current chunk, then leaves the loop
				// without sending the finish message, so nothing is installed.
				cancelUpdate = true;
			}
		});
		mDownloadDialog.findViewById(R.id.confirm).setVisibility(View.GONE);
		mDownloadDialog.show();
		// Cleared before the thread starts so a cancel from an earlier download does not stop this
		// one.
		cancelUpdate = false;
		new DownloadApkThread().start();
	}

	/**
	 * Sends the stored user name with MyApplication.registrationID; the response is only logged,
	 * and failures fall through to the superclass handlers.
	 */
	private void uploadJPushID() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", sp.getUserName());
		map.put("RegistrationID", MyApplication.registrationID);
		System.out.println("RegistrationID = " + MyApplication.registrationID);
		List<NameValuePair> param = Parameters.getRequsetJson(NetConstants.BizCode_InsertJPushID, map);
		NetManager net = new NetManager();
		net.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, param, null, new PropertyHttpCallback(this, false) {
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
					System.out.println("RegistrationID插进去了！！！！");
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
	 * Runs on every online onResume, so listeners and a new adapter are set again each time and
	 * the home tab is re-checked. The home button switches pages directly, while messages and mine
	 * go through onCheckedChanged, which requires login.
	 */
	private void initView() {
		homeRb = (RadioButton) findViewById(R.id.radio_home);
		msgRb = (RadioButton) findViewById(R.id.radio_msg);
		mineRb = (RadioButton) findViewById(R.id.radio_mine);
		homeRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					pager.setCurrentItem(radioButtos.indexOf(buttonView));
			}
		});
		msgRb.setOnCheckedChangeListener(this);
		mineRb.setOnCheckedChangeListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), context, homeFragment, msgFragment, mineFragment));
		pager.setOnPageChangeListener(this);
		// List order equals pager position (0 home, 1 messages, 2 mine); indexOf turns a checked
		// button into its page.
		radioButtos = new ArrayList<RadioButton>();
		radioButtos.add(homeRb);
		radioButtos.add(msgRb);
		radioButtos.add(mineRb);
		// Checked last so the home listener already sees both pager and radioButtos.
		homeRb.setChecked(true);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) 
	{
		// Checking a button fires its listener, so swiping to messages or mine while logged out
		// starts LoginActivity.
		radioButtos.get(position).setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) 
	{
		if(isChecked)
		{
			// When not logged in, the pager stays where it was and LoginActivity opens instead.
			if(sp.isLogin())
				pager.setCurrentItem(radioButtos.indexOf(button));
			else
				context.startActivity(new Intent(context,LoginActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			// Null only when onCreate ran without a network; recreate sends the activity through
			// onCreate again now that it can build the full screen.
			if (sp == null)
				recreate(); // 离线时启动的，网络恢复后重建主界面
			else
				initView();
		}
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so its share and login flows receive them.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		Log.d("result", "onActivityResult");
	}

	/**
	 * Works only when external storage is mounted, saving to download/ under the storage root with
	 * the URL's last path segment as the name, e.g. a URL ending in /files/app.apk gives app.apk.
	 * Whether the loop ends, is cancelled or an exception is caught, the dialog is dismissed at
	 * the end.
	 */
	private class DownloadApkThread extends Thread 
	{
		@Override
		public void run() 
		{
			try 
			{
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
				{
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					mSavePath = sdpath + "download";
					URL url = new URL(dataMap.get("url"));
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();
					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists())
						file.mkdir();
					String[] strs = dataMap.get("url").split("/");
					fileName = strs[strs.length-1];
					System.out.println("fileName: " +  fileName);
					File fullFilename = new File(mSavePath, fileName);
					FileOutputStream fos = new FileOutputStream(fullFilename);
					int count = 0;
					byte[] buf = new byte[1024];// 缓冲
					// 写入到文件中
					while (true) {
						int numread = is.read(buf);
						// Progress is the share of bytes read so far, e.g. 512000 of 1024000 gives
						// 50. A read of zero or less marks the end, which posts the finish message
						// and leaves the loop.
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						handler.sendEmptyMessage(R.id.msg_download);
						if (numread <= 0) {
							// 下载完成通知安装
							handler.sendEmptyMessage(R.id.msg_download_finish);
							break;
						}
						fos.write(buf, 0, numread);
						// 取消下载
						if (cancelUpdate)
							break;
					}
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mDownloadDialog.dismiss();
		}
	};

	/**
	 * Does nothing if the file is missing. A file that MineFragment.isSignedAsThisApp rejects is
	 * deleted without being opened. Otherwise it opens the package installer through a file URI
	 * and clears the guide flag.
	 */
	private void installApk() 
	{
		File apkfile = new File(mSavePath, fileName);
		if (!apkfile.exists())
			return;
		if (!MineFragment.isSignedAsThisApp(context, apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		context.startActivity(i);
		sp.setGuideShow(false);
	}
}
