/*
 * Builds the home screen: a banner carousel that advances every three seconds, a notice headline,
 * a sign-in button, and entries that open other screens after login and, for several, only with a
 * bound house. Banner images come from four cached files under homeAd on external storage when
 * they exist and the last banner request is under 48 hours old. Otherwise the URL list is
 * requested again and each image is downloaded on its own thread, then saved as JPEG, or kept in
 * memory when storage is not mounted. Download threads share synchronized lists and a success
 * counter guarded by the fragment's lock. When that count reaches four, a message builds the
 * pages, dots and adapter on the handler's thread; onCreateView must run first to set the context
 * and views, and onDestroyView stops the carousel runnable.
 */
package com.calnonor.intelligent.communit.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jay.commons.net.NetManager;
import com.jay.commons.utils.DisplayUtils;
import com.calnonor.intelligent.communit.AddCarActivity;
import com.calnonor.intelligent.communit.AddIllegalCarActivity;
import com.calnonor.intelligent.communit.BindingActivity;
import com.calnonor.intelligent.communit.ComplaintActivity;
import com.calnonor.intelligent.communit.DoorStopActivity;
import com.calnonor.intelligent.communit.FacilityRepairActivity;
import com.calnonor.intelligent.communit.HomecleanActivity;
import com.calnonor.intelligent.communit.IllegalListActivity;
import com.calnonor.intelligent.communit.LifeserviceActivity;
import com.calnonor.intelligent.communit.LoginActivity;
import com.calnonor.intelligent.communit.MyApplication;
import com.calnonor.intelligent.communit.NoticeActivity;
import com.calnonor.intelligent.communit.PropertyActivity;
import com.calnonor.intelligent.communit.ShakeActivity;
import com.calnonor.intelligent.communit.SmartHeaterActivity;
import com.calnonor.intelligent.communit.SmartLifeActivity;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.AdImgUtils;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 首页
 */
@SuppressLint("InlinedApi")
public class HomeFragment extends Fragment implements OnClickListener {

	/**
	 * Rebuilt on every banner build; it reads mImageViewList and bList by the same index.
	 */
	private AdPagerAdapter adapter;
	/**
	 * One ImageView per banner page; its size sets the adapter's page count, the dot array length
	 * and where the carousel wraps.
	 */
	private List<ImageView> mImageViewList;
	/**
	 * Bitmaps for the pages, matched to mImageViewList by index. Download threads add to it
	 * directly when storage is not mounted; otherwise it is cleared and refilled by decoding saved
	 * files.
	 */
	private List<Bitmap> bList;
	private ViewPager mViewPager;
	/**
	 * Views with dot_normal/dot_focused backgrounds that onPageSelected recolours by page index;
	 * one is added per banner page.
	 */
	private List<View> mViewList;
	private LinearLayout dotLL;
	private View view;
	/**
	 * Dot views taken from dotLL; the one at currentIndex is disabled to mark the page on show.
	 */
	private ImageView[] dots;
	private int currentIndex; // 当前位置
	private Activity context;
	private SpManager sp;
	private TextView noticeMoreTV;
	/**
	 * Banner image URLs from the service; a download thread removes its URL here when the bitmap
	 * comes back null.
	 */
	private List<String> pList;
	/**
	 * Created in the constructor, so its messages run on the thread that constructed the fragment;
	 * message 0x111 builds the banner once enough downloads have succeeded.
	 */
	private Handler handler;
	// 定义一个固定值通知图片处理完毕
	private final int pAccount = 4;
	/**
	 * Count of successful downloads, changed only inside the block synchronized on this fragment;
	 * setImage compares it with pAccount.
	 */
	private int pNum = 0;

	/**
	 * Set by getAdImg or readyToImage before downloads start, then read by each download thread
	 * and by the 0x111 build to choose between saved files and in-memory bitmaps.
	 */
	private int readStyle = -1;// 0读网络URL 1读SD卡 2读内存
	private final static int readInNet = 0;
	private final static int readInSD = 1;
	private final static int readInCache = 2;

	/**
	 * Banner file names. On the cache path they are full names as listed in the folder; on the
	 * download path they lack the .jpg suffix and are added in the order downloads finish, which
	 * is why the 0x111 build appends ".jpg" and mainSetImage does not.
	 */
	private List<String> nList;
	/**
	 * Created in getData on the thread that builds the view; it runs loopPlay.
	 */
	private Handler mHandler;
	private ImageView mj_door;

	/**
	 * Only sets up handler; the view fields its message code uses are filled later, in
	 * onCreateView.
	 */
	public HomeFragment() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0x111) { // url上抓到内存
					// In readInNet mode the bitmaps already sit in bList from the download
					// threads, so only the file-backed modes clear it before decoding.
					if (bList != null && bList.size() > 0) { // 当readInNet状态时不清空
																// 沿用上次显示的
						if (readStyle != readInNet) {
							bList.clear();
						}
					}
					if (mImageViewList != null && mImageViewList.size() > 0) {
						mImageViewList.clear();
					}
					// Makes one page, one mViewList view and one dot per URL still in pList;
					// failed downloads have already removed their URLs, so four URLs that all
					// succeed give four pages.
					for (int i = 0; i < pList.size(); i++) {
						// 设置图片控件以及属性
						ImageView imageView = new ImageView(context);
						imageView.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
						imageView.setScaleType(ScaleType.FIT_XY);
						imageView.setOnClickListener(new ClickListener(i));
						mImageViewList.add(imageView);
						view = new View(context);
						LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
								14, 14);
						linearParams.setMargins(3, 0, 3, 0);
						view.setLayoutParams(linearParams);
						view.setBackgroundResource(R.drawable.dot_normal);
						mViewList.add(view);
						if (readStyle != readInNet) {
							// inSampleSize 2 decodes at half width and half height, so a 1200x800
							// file becomes a 600x400 bitmap, a quarter of the pixels.
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inSampleSize = 2;
							// nList.get(i) is the i-th finished download, which need not be the
							// image from pList.get(i).
							Bitmap bm = BitmapFactory.decodeFile(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/homeAd/"
									+ nList.get(i) + ".jpg", opts);
							bList.add(bm);
						}

						// 设置dot
						ImageView dot = new ImageView(context);
						dot.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						dot.setImageResource(R.drawable.dot);
						int padding = DisplayUtils.px2dip(context, 20);
						dot.setPadding(padding, padding, padding, padding);
						// Dots are appended in page order so initDots can treat child i of dotLL
						// as the dot for page i.
						dotLL.addView(dot);
					}
					// 设置小点
					initDots();

					// A fresh adapter replaces the previous one, and the page change listener
					// keeps the dots in step with the pager.
					adapter = new AdPagerAdapter();
					mViewPager.setAdapter(adapter);
					mViewPager
							.setOnPageChangeListener(new AdPageChangeListener());
					
					// 启动自动轮播
					if (!loopPlayState) {
						// loopPlayState keeps loopPlay from being posted twice when a build
						// happens while the carousel already runs; a new run starts at the first
						// page and first advances after 3000 ms.
						mViewPager.setCurrentItem(0);
						mHandler.postDelayed(loopPlay, 3000);
						loopPlayState = true;
					}
				}
				super.handleMessage(msg);
			};
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity is kept for building views, dialogs and intents, including from the
		// request and download callbacks.
		context = getActivity();
		sp = SpManager.getInstance(context);
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);
		// initViews ends by starting the banner and notice loading, so both run on every view
		// creation.
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The carousel stops with its view; the next view starts it again.
		mHandler.removeCallbacks(loopPlay);
		loopPlayState = false;
	}

	private void initViews(View rootView) {
		// The pager takes a quarter of the screen height and the two rows below a fifth and a
		// sixth; on a 1920 px screen that is 480, 384 and 320 px.
		mViewPager = (ViewPager) rootView.findViewById(R.id.slide_ad_view);
		mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, MyApplication.screenHeight / 4));
		rootView.findViewById(R.id.linear_layout3).setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						MyApplication.screenHeight / 5));
		rootView.findViewById(R.id.linear_layout4).setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						MyApplication.screenHeight / 6));
		((ScrollView) rootView.findViewById(R.id.home_sv)).smoothScrollTo(0, 0);
		// Every entry shares onClick, which switches on the view id.
		rootView.findViewById(R.id.pay_tv).setOnClickListener(this);
		rootView.findViewById(R.id.repair_tv).setOnClickListener(this);
		rootView.findViewById(R.id.complaint_tv).setOnClickListener(this);
		rootView.findViewById(R.id.service_tv).setOnClickListener(this);
		noticeMoreTV = (TextView) rootView.findViewById(R.id.notice_more_tv);
		noticeMoreTV.setOnClickListener(this);
		rootView.findViewById(R.id.shake_ll).setOnClickListener(this);
		rootView.findViewById(R.id.illegal_ll).setOnClickListener(this);
		rootView.findViewById(R.id.homeclean_ll).setOnClickListener(this);
		rootView.findViewById(R.id.carwash_ll).setOnClickListener(this);
		rootView.findViewById(R.id.ll_smart_heater).setOnClickListener(this);
		rootView.findViewById(R.id.tv_show_all).setOnClickListener(this);
		rootView.findViewById(R.id.mj_door).setOnClickListener(this);
		// signIV is assigned here, after its field declaration further down the class; its click
		// runs the sign-in flow.
		signIV = (ImageView) rootView.findViewById(R.id.sign_iv);
		dotLL = (LinearLayout) rootView.findViewById(R.id.ll_dot);
		signIV.setOnClickListener(this);
		// Loading comes last because the cache path builds the carousel synchronously and needs
		// dotLL and the pager already found.
		getData();
	}

	private void getData() {
		// The lists are recreated on each view creation. pList, nList and bList are synchronized
		// wrappers because download threads add to or remove from them while other threads use
		// them.
		mHandler = new Handler();
		mImageViewList = new ArrayList<ImageView>();
		mViewList = new ArrayList<View>();
		pList = Collections.synchronizedList(new ArrayList<String>());
		nList = Collections.synchronizedList(new ArrayList<String>());
		bList = Collections.synchronizedList(new ArrayList<Bitmap>());
		// getAdImg may build the carousel at once from cached files, or start a request whose
		// callback starts downloads.
		getAdImg();
		getNoticeList();
	}

	/**
	 * Sends an empty parameter map with the notice business code; only the first row's title is
	 * shown, in the text view that also opens the notice list.
	 */
	private void getNoticeList() {
		Map<String, String> map = new HashMap<String, String>();
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_GetNoticeList, map);
		NetManager netManager = new NetManager();
		netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html",
				null, params, null, new PropertyHttpCallback(getActivity(),false) {
					@Override
					protected void onSuccessed(ResultData resultData) {
						super.onSuccessed(resultData);
						if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
							// An empty result leaves the text as laid out.
							if (!resultData.getResultData().isEmpty()) {
								noticeMoreTV
										.setText(resultData.getResultData()
												.get(0).get("title"));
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
	 * Chooses the banner source. With storage mounted and a homeAd folder whose first four listed
	 * entries carry image extensions, a banner request less than 172800000 ms (48 hours) ago shows
	 * the four cached files directly. Any other case requests the URLs again: readInSD saves
	 * downloads to the folder, and readInNet, used when storage is not mounted, keeps them only in
	 * memory.
	 */
	private void getAdImg() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {// 当SD卡存在或者处于可用状态时
			String folderPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/homeAd";
			File demoFile = new File(folderPath);
			if (demoFile.exists()) { // 文件夹是否存在
				File[] file = demoFile.listFiles(); // 遍历文件夹
				// Only the first four entries, in the order listFiles returns them, are checked.
				// Example: a request made 50 hours ago gives 180000000 ms, over the limit, so
				// images are fetched again even though the files are valid.
				if (file.length >= 4 && isImage(getFileType(file[0].getName())) && isImage(getFileType(file[1].getName())) && isImage(getFileType(file[2].getName())) && isImage(getFileType(file[3].getName())) && (System.currentTimeMillis()-sp.getBannerRequestTime())<172800000) {
					readStyle = readInCache;
					for (int j = 0; j < 4; j++) {
						nList.add(file[j].getName());
					}
					// mainSetImage runs synchronously here, on the calling thread.
					mainSetImage();
				} else {
					readStyle = readInSD;
					getImgUrl();
				}
			} else {
				readStyle = readInSD;
				getImgUrl();
			}
		} else {
			readStyle = readInNet;
			getImgUrl();
		}
	}

	/**
	 * Requests banner URLs with imgtype 2. On success it records the time getAdImg checks, empties
	 * the homeAd folder, appends each imgurl to pList and starts one download thread per URL.
	 */
	private void getImgUrl() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("imgtype", "2");
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_GetBanner, map);
		NetManager netManager = new NetManager();
		netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html",
				null, params, null, new PropertyHttpCallback(context,false) {
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
					sp.setBannerRequestTime(System.currentTimeMillis());
					// ********第一次请求到该接口后更新了图片请把原先存的图片删除***********
					String folderPath = Environment
							.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/homeAd";
					File demoFile = new File(folderPath);
					// Old files go before the new downloads, so the folder holds only this round's
					// images when the cache check next runs.
					deleteFolder(demoFile);
					List<Map<String, String>> data = resultData.getResultData();
					for (int i = 0; i < data.size(); i++) {
						pList.add(data.get(i).get("imgurl"));
					}
					for (int p = 0; p < pList.size(); p++) { // 拿到图片组的网络路径
						// The threads run in parallel; each reports through setImage when done.
						DLPThread mythread = new DLPThread(pList.get(p));
						mythread.start();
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
	 * Downloads one banner image on its own thread, stores it as a file or in bList depending on
	 * readStyle, and records a success in the shared counter.
	 */
	class DLPThread extends Thread {
		private String url;

		public DLPThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				// Prepares a Looper for this worker thread; it is quit before loop() so that
				// loop() returns at once and the thread can end.
				Looper.prepare();
				// 拿到图片对象
				Bitmap bitmap = (Bitmap) AdImgUtils.requestGet(url,
						Bitmap.class);
				if (bitmap == null) {
					// Removing a failed URL keeps the 0x111 build from making a page for it.
					pList.remove(url);
				}
				// 给每张图片组名字
				String name = "home_ad_" + String.valueOf(System.currentTimeMillis()) + "_" + getId();
				if (bitmap != null) {
					nList.add(name);
				}
				// In readInSD and readInCache modes the image is written as JPEG at quality 90 to
				// homeAd/<name>.jpg, the path the 0x111 build decodes; the file is opened even
				// when the bitmap is null but only written when it is not.
				if (readStyle != readInNet) {
					// 存到一个文件中
					File folder = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/homeAd");
					// 判断文件夹是否存在,如果不存在则创建文件夹
					if (!folder.exists()) {
						folder.mkdir();
					}
					String path = folder + "/" + name + ".jpg";
					File file = new File(path);
					FileOutputStream fileOutputStream = new FileOutputStream(
							file);
					if (bitmap != null) {
						bitmap.compress(CompressFormat.JPEG, 90,
								fileOutputStream);
					}
					fileOutputStream.flush();
					fileOutputStream.close();
				} else {
					if (bitmap != null) {
						bList.add(bitmap);
					}
				}
				// The lock on the fragment keeps each increment and its threshold check together;
				// a thread whose download failed does not increment but still runs the check.
				synchronized (HomeFragment.this) {
					if (bitmap != null) {
						pNum++;
					}
					setImage();
				}
				Looper.myLooper().quit();
				Looper.loop();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same source choice as getAdImg, but with no age check and no new request: when the cache is
	 * not usable it restarts one download thread for each URL already in pList.
	 */
	public void readyToImage() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {// 当SD卡存在或者处于可用状态时
			String folderPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/homeAd";
			File demoFile = new File(folderPath);
			if (demoFile.exists()) { // 文件夹是否存在
				File[] file = demoFile.listFiles(); // 遍历文件夹
 
				if (file.length >= 4 && isImage(getFileType(file[0].getName())) && isImage(getFileType(file[1].getName())) && isImage(getFileType(file[2].getName())) && isImage(getFileType(file[3].getName()))) {
					readStyle = readInCache; // 从内存读
					for (int j = 0; j < 4; j++) { // 拿到4张图片的名字
						nList.add(file[j].getName());
					}
					mainSetImage();
				} else {
					readStyle = readInSD; // 从SD卡读
					for (int p = 0; p < pList.size(); p++) { // 拿到图片组的网络路径
						DLPThread mythread = new DLPThread(pList.get(p));
						mythread.start();
					}
				}
			} else {
				readStyle = readInSD; // 从SD卡读
				for (int p = 0; p < pList.size(); p++) { // 拿到图片组的网络路径
					DLPThread mythread = new DLPThread(pList.get(p));
					mythread.start();
				}
			}
		} else {
			readStyle = readInNet;
			for (int p = 0; p < pList.size(); p++) { // 拿到图片组的网络路径
				DLPThread mythread = new DLPThread(pList.get(p));
				mythread.start();
			}
		}
	}

	/**
	 * Sends the build message when the success count equals pAccount (4). With four URLs and one
	 * failed download the count stops at 3 and this path sends nothing.
	 */
	public void setImage() {
		if (pNum == pAccount) { // 当本次网络请求的图片都读取成功后在执行显示
			handler.sendEmptyMessage(0x111);
		}
	}

	/**
	 * Entries open their screen for a logged-in user and the login screen otherwise. Payment,
	 * repair, complaint, life service, home cleaning and car wash also need a bound house, else
	 * initDialog offers to bind one.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sign_iv:
			// The sign request needs a non-empty stored user name; with an empty name the tap does
			// nothing.
			if (sp.isLogin()) {
				if (!sp.getUserName().equals("")) {
					String userName = sp.getUserName();
					Map<String, String> map = new HashMap<String, String>();
					map.put("userName", userName);
					sign(map);
				}
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.pay_tv:
			if (sp.isLogin()) {
				if (sp.isBindingHouse()) {
					startActivity(new Intent(context, PropertyActivity.class));
				} else {
					initDialog();
				}
			} else {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.repair_tv:
			if (sp.isLogin()) {
				if (sp.isBindingHouse()) {
					startActivity(new Intent(context,
							FacilityRepairActivity.class));
				} else {
					initDialog();
				}
			} else {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.complaint_tv:
			if (sp.isLogin()) {
				if (sp.isBindingHouse()) {
					context.startActivity(new Intent(context,
							ComplaintActivity.class));
				} else {
					initDialog();
				}
			} else {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.service_tv:
			if (sp.isLogin()) {
				if (sp.isBindingHouse()) {
					context.startActivity(new Intent(context,
							LifeserviceActivity.class));
				} else {
					initDialog();
				}
			} else {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.notice_more_tv:
			if (sp.isLogin()) {
				context.startActivity(new Intent(context, NoticeActivity.class));
			} else {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.shake_ll:
			if (sp.isLogin()) {
				startActivity(new Intent(context, ShakeActivity.class));
			} else {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.illegal_ll:
			if (sp.isLogin()) {
				// 判断本地有没有
				// 如果有 则进入违章列表
				// 没有 就添加一个
				if (sp.getCarInfos().equals("")) {
					startActivity(new Intent(context, AddIllegalCarActivity.class));
				} else {
					startActivity(new Intent(context, IllegalListActivity.class));
				}
			} else {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.homeclean_ll:
			if (sp.isLogin()) {
				if (sp.isBindingHouse()) {
					context.startActivity(new Intent(context,
							HomecleanActivity.class));
				} else {
					initDialog();
				}
			} else {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.carwash_ll:
			if (sp.isLogin()) {
				if (sp.isBindingHouse()) {
					startActivity(new Intent(context, AddCarActivity.class));
				} else {
					initDialog();
				}
			} else {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
			break;

		case R.id.tv_show_all:
			if (sp.isLogin()) {
				startActivity(new Intent(context, SmartLifeActivity.class));
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.ll_smart_heater:
			if (sp.isLogin()) {
				context.startActivity(new Intent(context,
						SmartHeaterActivity.class));
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.mj_door:
			if (sp.isLogin()) {
				// API level 18 is Android 4.3; older devices get a one-button notice dialog
				// instead of the door screen.
				if (Build.VERSION.SDK_INT < 18) {
					final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.alert_dialog);
					LinearLayout dialog_layout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog_layout.getLayoutParams();
					// Two thirds of the screen width, e.g. 720 px on a 1080 px screen.
					params.width = MyApplication.screenWidth*2/3;
					params.height = LayoutParams.WRAP_CONTENT;
					dialog_layout.setLayoutParams(params);
					((TextView) dialog.findViewById(R.id.dialog_title)).setVisibility(View.GONE);
					((TextView) dialog.findViewById(R.id.dialog_message)).setText("抱歉，该功能仅支持Android 4.3以上的手机哦！");
					dialog.findViewById(R.id.cancel).setVisibility(View.GONE);
					dialog.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					startActivity(new Intent(context,DoorStopActivity.class));
				}
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the sign-in with the user name. A success code reads coin from the first result row,
	 * stores it and shows the success image; the HasSigned failure code shows the already-signed
	 * image, and other outcomes are only printed or passed to the base callback.
	 */
	private void sign(Map<String, String> map) {
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_SignCode, map);
		NetManager netManager = new NetManager();
		netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html",
				null, params, null, new PropertyHttpCallback(context,false) {
					@Override
					protected void onSuccessed(ResultData resultData) {
						if (NetConstants.ResultCode_Successed.equals(resultData.getResultCode())) {
							Map<String, String> map = resultData.getResultData()
									.get(0);
							String coin = map.get("coin");
							sp.setCoin(coin);
							showSignView();
						}
					}

					@Override
					protected void onFailed(String resultCode, String msg) {
						super.onFailed(resultCode, msg);
						if (resultCode.equals(NetConstants.ResultCode_HasSigned)) {
							System.out
									.println(msg+ ("============已经签到过了，明天再来吧=========="));
							showAlreadySignedView();
						}
					}

					@Override
					public void onFailure(String err) {
						System.out.println(("===========请求失败============="));
					}
				});
	}

	/**
	 * Shows the already-signed image in an alert and closes it after 2000 ms through a Handler
	 * made on the calling thread.
	 */
	private void showAlreadySignedView() {
		ImageView imageSignFail = new ImageView(context);
		imageSignFail.setBackgroundResource(R.drawable.bg_sign_fail);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(imageSignFail);
		final AlertDialog dialog = builder.create();
		dialog.show();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}

	private ImageView signIV;

	/**
	 * Shows the success image the same way, closing it after 2000 ms.
	 */
	private void showSignView() {
		ImageView imageSingSuc = new ImageView(context);
		imageSingSuc.setBackgroundResource(R.drawable.bg_sign);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(imageSingSuc);
		final AlertDialog dialog = builder.create();
		dialog.show();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}

	/**
	 * Same layout as the door notice; cancel only closes it, confirm opens BindingActivity and
	 * then closes it.
	 */
	private void initDialog() {
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		LinearLayout dialog_layout = (LinearLayout) dialog
				.findViewById(R.id.dialog_layout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog_layout.getLayoutParams();
		params.width = MyApplication.screenWidth*2/3;
		params.height = LayoutParams.WRAP_CONTENT;
		dialog_layout.setLayoutParams(params);
		((TextView) dialog.findViewById(R.id.dialog_title))
				.setVisibility(View.GONE);
		((TextView) dialog.findViewById(R.id.dialog_message))
				.setText(R.string.binding_house);
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.confirm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context,
								BindingActivity.class));
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 获取图片文件类型
	 * */
	public static String getFileType(String filePath) {
		// Returns the lower-cased text after the last dot, or "" for null or a name with no dot:
		// "Ad.Banner.JPG" gives "jpg", "readme" gives "", and a name ending in a dot also gives
		// "".
		String filename = null;
		String type = null;
		if (filePath != null) {
			int index = filePath.lastIndexOf(".");
			if (index != -1) {
				filename = filePath.substring(index + 1);
				if (filename != null) {
					type = filename.toLowerCase();
				}
			}
		}
		return type == null ? "" : type;
	}

	/**
	 * 判断文件类型是否为图片
	 * */
	public static boolean isImage(String type) {
		// Matches only the listed lower-case extensions, so it relies on getFileType's output;
		// "JPG" passed directly returns false, as does "".
		if (type != null
				&& (type.equals("jpg") || type.equals("gif") || type
						.equals("png") || type.equals("jpeg")
						|| type.equals("bmp") || type.equals("wbmp")
						|| type.equals("ico") || type.equals("jpe"))) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the carousel from the cached files named in nList, which needs at least four entries
	 * there and decodes them as named, since these names already carry their extension. Unlike the
	 * 0x111 build it always clears bList and always makes four pages.
	 */
	public void mainSetImage() {

		if (bList != null && bList.size() > 0) {
			bList.clear();
		}
		if (mImageViewList != null && mImageViewList.size() > 0) {
			mImageViewList.clear();
		}
		// The fixed count 4 matches the four names getAdImg or readyToImage put in nList.
		for (int i = 0; i < 4; i++) {
			// 设置图片控件以及属性
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setOnClickListener(new ClickListener(i));
			mImageViewList.add(imageView);
			view = new View(context);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					14, 14);
			linearParams.setMargins(3, 0, 3, 0);
			view.setLayoutParams(linearParams);
			view.setBackgroundResource(R.drawable.dot_normal);
			mViewList.add(view);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/homeAd/" + nList.get(i), opts);
			bList.add(bm);

			// 设置dot
			ImageView dot = new ImageView(context);
			dot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			dot.setImageResource(R.drawable.dot);
			int padding = DisplayUtils.px2dip(context, 20);
			dot.setPadding(padding, padding, padding, padding);
			dotLL.addView(dot);
		}
		// 设置小点
		initDots();
		
		adapter = new AdPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new AdPageChangeListener());
		// 启动自动轮播
		if (!loopPlayState) {
			mViewPager.setCurrentItem(0);
			mHandler.postDelayed(loopPlay, 3000);
			loopPlayState = true;
		}
	}


	/**
	 * 初始化小点
	 */
	private void initDots() {
		System.out.println("initDots");
		// 初始化小点数组
		dots = new ImageView[mImageViewList.size()];
		for (int i = 0; i < mImageViewList.size(); i++) {
			System.out.println(i);
			dots[i] = (ImageView) dotLL.getChildAt(i);// 获取对应小点
			dots[i].setEnabled(true);// 正常显示
			dots[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tag set below gives the page index; tapping a dot moves the pager and
					// marks that dot.
					int position = (Integer) view.getTag();
					setCurView(position);// 设置当前位置
					setCurDot(position);// 变色
				}
			});
			dots[i].setTag(i);// 编号对应索引position

		}

		currentIndex = 0;
		// A disabled dot marks the current page, so the first page starts marked.
		dots[currentIndex].setEnabled(false);
	}

	/**
	 * 设置当前页面
	 * 
	 * @param position
	 */
	private void setCurView(int position) {
		// Out-of-range indexes are ignored.
		if (position < 0 || position >= mImageViewList.size()) {
			return;
		}
		mViewPager.setCurrentItem(position);
	}

	/**
	 * 设置小点颜色
	 * 
	 * @param positon
	 */
	private void setCurDot(int positon) {
		// Ignores indexes outside the pages and the page already marked. Example: moving from page
		// 1 to page 3 disables dot 3, re-enables dot 1 and sets currentIndex to 3.
		if (positon < 0 || positon > mImageViewList.size() - 1
				|| currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

	private class ClickListener implements OnClickListener {
		private int location;

		public ClickListener(int location) {
			this.location = location;
		}

		@Override
		public void onClick(View view) {
		}
	}

	/**
	 * Serves the views in mImageViewList directly as pages; each page gets the bitmap at the same
	 * index in bList, so bList must be at least as long as mImageViewList.
	 */
	private final class AdPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mImageViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView temp = mImageViewList.get(position);
			temp.setImageBitmap(bList.get(position));
			((ViewPager) container).addView(temp);
			return temp;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so identity is the match.
			return view == object;
		}

	}

	/**
	 * historyPosition remembers the last selected page so its mViewList view is reset to
	 * dot_normal before the new one gets dot_focused.
	 */
	private class AdPageChangeListener implements OnPageChangeListener {
		private int historyPosition = 0;

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			setCurDot(position);
			mViewList.get(historyPosition).setBackgroundResource(
					R.drawable.dot_normal);
			mViewList.get(position).setBackgroundResource(
					R.drawable.dot_focused);
			historyPosition = position;
		}
	}

	/**
	 * Deletes a file or folder tree depth first. It returns false at the first child that cannot
	 * be deleted and true when they all go; for a folder with children the result reflects the
	 * children, not the final delete of the folder itself. A missing or empty folder returns
	 * whether the plain delete succeeded, and any exception returns false.
	 */
	public boolean deleteFolder(File file) {
		try {
			String[] tempList = file.list(); // 用来放置文件夹下所有子目录和文件的列表
			File temp = null;
			boolean flag = false;
			if (tempList != null && tempList.length > 0) {// 如果文件夹下有目录或者文件
															// 则逐层遍历删除
				for (int i = 0; i < tempList.length; i++) {
					String path = file.getPath() + File.separator
							+ tempList[i];// 拼出文件或文件夹的路径
					temp = new File(path);
					if (temp.exists() && temp.isFile()) {// 如果是文件则直接删除
						if (temp.delete()) {
							flag = true;
						} else {
							flag = false;
							break;
						}
					} else if (temp.exists() && temp.isDirectory()) {// 如果是目录则递归调用删除
						if (deleteFolder(temp)) {
							flag = true;
						} else {
							flag = false;
							break;
						}
					}

				}
				file.delete();
				return flag;
			} else {
				if (file.delete()) {
					flag = true;
				}
				return flag;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 是否已启动自动轮播
	private boolean loopPlayState;

	/**
	 * Advances the pager one page every 3000 ms on mHandler, wrapping from the last page to the
	 * first: four pages show 0, 1, 2, 3, 0 and on. It reposts itself on every run until
	 * onDestroyView removes it.
	 */
	Runnable loopPlay = new Runnable() {

		@Override
		public void run() {
			int position = mViewPager.getCurrentItem();
			if (position == mImageViewList.size() - 1) {
				position = 0;
				mViewPager.setCurrentItem(position);
			} else {
				Log.i("position++", "position++=" + position);
				mViewPager.setCurrentItem(position + 1);
			}
			mHandler.postDelayed(loopPlay, 3000);
		}
	};
}
