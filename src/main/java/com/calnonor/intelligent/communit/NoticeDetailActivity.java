/*
 * Shows one community notice, looked up by the "newsid" extra. onCreate calls initView, which
 * binds the text views and calls requestData to post the user name and notice id to the data
 * service. On a successful reply the first row fills the title, content and date. A background
 * thread then downloads each comma-separated image name and passes every bitmap that loads to
 * handler as a Message. handler stores each bitmap in bitmapList and adds a thumbnail; tapping a
 * thumbnail lays a full-screen pager over the content, and onKeyDown hides it again on Back.
 */
package com.calnonor.intelligent.communit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.adapter.ViewPagerAdapter;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.ViewUtils;
import com.calnonor.intelliproperty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

@SuppressLint("HandlerLeak")
public class NoticeDetailActivity extends BaseActivity {

	
	/**
	 * Static reference to the latest created screen, set in onCreate; nothing here clears it.
	 */
	public static Activity instance = null;
	private Context context;
	private String newsid;
	private TextView titleTV;
	private TextView timeTV;
	private TextView contentTV;
	private LinearLayout imgLL;
	private RelativeLayout relativeLayout;
	/**
	 * Bitmaps in the order handler received them, which is the imgurl order with failed downloads
	 * left out; the pager pages and the "n/total" counter are built from this list.
	 */
	private ArrayList<Bitmap> bitmapList;
	/**
	 * Prefix joined directly to each image name from the "imgurl" field.
	 */
	private String URL = "http://203.0.113.10:8080/upload/uploadfiles/";
	private SpManager sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_notice_detail);
		context = this;
		sp = SpManager.getInstance(context);
		showLeftButton();
		setTitleName(getResources().getString(R.string.communityNotic));

		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras; the id is sent to the service exactly as
		// received.
		newsid = bundle.getString("newsid");
		initView();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back key closes the full-screen image viewer if it is open
		if (keyCode == KeyEvent.KEYCODE_BACK && relativeLayout != null) {
			relativeLayout.setVisibility(View.GONE);
			// Clearing the field makes the next Back press reach super.onKeyDown; the hidden
			// overlay stays attached to the content frame.
			relativeLayout = null;
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void initView() {
		titleTV = (TextView) findViewById(R.id.tv_notice_detail_title);
		timeTV = (TextView) findViewById(R.id.tv_notice_detail_time);
		contentTV = (TextView) findViewById(R.id.tv_notice_detail_content);
		imgLL = (LinearLayout) findViewById(R.id.ll_notice_detail_img);
		requestData();
	}

	@SuppressWarnings("deprecation")
	private void requestData() {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", sp.getUserName());
		map.put("newsid", newsid);
		// The request body is built from the user name and the notice id under the notice-details
		// business code.
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_GetNoticeDetails, map);
		NetManager manger = new NetManager();
		String url = "http://203.0.113.10:8080/HomeService/dataService.html";
		manger.httpPost(url, null, params, null, new PropertyHttpCallback(this,
				true) {
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				// Any other result code leaves the title, text and images empty.
				if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
					final Map<String, String> dataMap = resultData
							.getResultData().get(0);
					titleTV.setText(dataMap.get("title"));
					contentTV.setText(dataMap.get("content"));
					timeTV.setText(dataMap.get("adddate"));
					// Downloads run off the main thread, and views are only touched inside
					// handler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							String urlString = dataMap.get("imgurl");
							// An empty value, a lone comma or the text "null" means no images.
							// Example: "a.jpg,,b.jpg" splits into three entries, the empty one is
							// skipped, and two downloads are tried.
							if (!urlString.equals("") && !urlString.equals(",")
									&& !urlString.equals("null")) {
								// A new list is made on each successful reply, before any message
								// is sent, so handler always has a list to add to.
								bitmapList = new ArrayList<Bitmap>();
								String[] urlStrings = urlString.split(",");
								for (int i = 0; i < urlStrings.length; i++) {
									if (!urlStrings[i].equals("")) {
										Bitmap bitmap = ViewUtils
												.getHttpBitmap(URL
														+ urlStrings[i]);
										// A failed download sends no message, so that image gets
										// neither a thumbnail nor a page.
										if (bitmap != null) {
											Message msg = new Message();
											msg.obj = bitmap;
											handler.sendMessage(msg);
										}
									}
								}
							}
						}
					}).start();
				}

			}

		});
	}

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may add views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			final Bitmap bitmap = (Bitmap) msg.obj;
			bitmapList.add(bitmap);
			ImageView imageView = new ImageView(context);
			// Each thumbnail is 2/3 of the screen width wide and 14/15 of it tall. Example: a
			// 1080-pixel width gives 720 by 1008.
			LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
					MyApplication.screenWidth * 2 / 3,
					MyApplication.screenWidth * 14 / 15);
			imgLayoutParams.setMargins(0, 20, 0, 20);
			imageView.setLayoutParams(imgLayoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageBitmap(bitmap);
			imageView.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					
					// The overlay is added to the root content frame, so it covers the whole
					// activity layout.
					FrameLayout frameLayout = (FrameLayout) findViewById(android.R.id.content);
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					relativeLayout = new RelativeLayout(context);
					relativeLayout.setBackgroundColor(Color.BLACK);
					frameLayout.addView(relativeLayout, layoutParams);
					ViewPager viewPager = new ViewPager(context);
					viewPager.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
					// Pages are built from the bitmaps present at tap time; images that arrive
					// later are not in this pager.
					List<View> list = new ArrayList<View>();
					for (int i = 0; i < bitmapList.size(); i++) {
						ImageView imageView = new ImageView(context);
						imageView.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						imageView.setImageBitmap(bitmapList.get(i));
						list.add(imageView);
					}
					ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(
							list);
					viewPager.setAdapter(viewPagerAdapter);
					// Opens the pager on the tapped image. Example: tapping the second thumbnail
					// of three selects page 1 and the counter reads "2/3".
					viewPager.setCurrentItem(bitmapList.indexOf(bitmap));
					relativeLayout.addView(viewPager);
					final TextView textView = new TextView(context);
					RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					vParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					vParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					vParams.setMargins(0, 0, 0, 30);
					textView.setLayoutParams(vParams);
					textView.setTextColor(Color.WHITE);
					textView.setText((bitmapList.indexOf(bitmap) + 1) + "/"
							+ bitmapList.size());
					relativeLayout.addView(textView);
					viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int arg0) {
							// arg0 is zero-based, so 1 is added for display.
							textView.setText((arg0 + 1) + "/"
									+ bitmapList.size());
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});

				}
			});
			imgLL.addView(imageView);
		};
	};

}
