/*
 * Shows a swipeable set of guide images fetched from the server before the app moves on to
 * MainActivity. requestData posts a banner request with imgtype 1. On a success code with at least
 * one row, a background thread downloads each imgurl bitmap and hands the list to the handler. The
 * handler builds one full-screen page per bitmap, installs the adapter and page listener, and sets
 * up the dots. An empty result or either failure callback skips the guide and opens MainActivity
 * at once. The dots share currentIndex with setCurDot, and the enter button appears only on the
 * last page.
 */
package com.calnonor.intelligent.communit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class GuideActivity extends BaseActivity{
	private ViewPager vp;
	private ArrayList<View> views;
	private ImageView [] dots;
	private int currentIndex;
	private Button enter;
	private Context context;
	private SpManager sp;
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==R.id.msg_guide_image){
				// One bitmap per server row, in row order, so page i shows row i's imgurl.
				final ArrayList<Bitmap> pics=(ArrayList<Bitmap>)msg.obj;
				views=new ArrayList<View>();
				android.widget.LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				for (int i = 0; i < pics.size(); i++) {
					ImageView iv=new ImageView(context);
					iv.setLayoutParams(mParams);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setImageBitmap(pics.get(i));
					views.add(iv);
				}
				ViewPagerAdapter vpAdapter= new ViewPagerAdapter(views);
				vp.setAdapter(vpAdapter);
				ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position) {
						setCurDot(position);
						// Only the last page shows the enter button; with 3 pictures, position 2
						// shows it and positions 0 and 1 hide it.
						if(position==pics.size()-1){
							enter.setVisibility(View.VISIBLE);
							enter.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Records through SpManager that the guide was seen, then
									// opens MainActivity and finishes so Back does not return to
									// the guide.
									sp.setGuideShow(true);
									context.startActivity(new Intent(context,MainActivity.class));
									GuideActivity.this.finish();
								}
							});
						}else{
							enter.setVisibility(View.GONE);
						}
						
					}
					
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
					}
					
					@Override
					public void onPageScrollStateChanged(int arg0) {
						
					}
				};
				vp.setOnPageChangeListener(pageListener);
				// Must run after views is filled, because initDots sizes the dot array from views.
				initDots();
				// 第一页不会回调onPageSelected；只有一张图时，进入按钮在这里显示
				pageListener.onPageSelected(0);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context=this;
		sp=SpManager.getInstance(context);
		MyApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		vp=(ViewPager)findViewById(R.id.viewpager);
        enter=(Button)findViewById(R.id.enter);
		// Starts the asynchronous fetch; the pager stays empty until the handler runs or the
		// activity is closed by a callback.
		requestData();
	}
	
	private void requestData() {
		Map<String, String> map=new HashMap<String, String>();
		map.put("imgtype", "1");
		List<NameValuePair> params=Parameters.getRequsetJson(NetConstants.BizCode_GetBanner, map);
		NetManager netManager=new NetManager();
		netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(this, true){
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				// Both the success code and a non-empty row list are required; anything else skips
				// straight to MainActivity.
				if(NetConstants.ResultCode_Successed.equals(resultData.getResultCode()) && !resultData.getResultData().isEmpty()){
					final List<Map<String, String>> list=resultData.getResultData();
					final ArrayList<Bitmap> pics=new ArrayList<Bitmap>();
					// Each download blocks on the network, so all of them run on this thread; the
					// finished list reaches the handler as one message tagged
					// R.id.msg_guide_image.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							for(int i=0;i<list.size();i++){
								pics.add(ViewUtils.getHttpBitmap(list.get(i).get("imgurl")));
							}
							Message msg=new Message();
							msg.obj=pics;
							msg.what=R.id.msg_guide_image;
							handler.sendMessage(msg);
						}
					}).start();					
				}else{
					context.startActivity(new Intent(context,MainActivity.class));
					GuideActivity.this.finish();
				}
			}
			// The server answered with a failure, so the guide is skipped just as on an empty
			// result.
			protected void onFailed(String resultCode, String msg) {
				super.onFailed(resultCode, msg);
				context.startActivity(new Intent(context,MainActivity.class));
				GuideActivity.this.finish();
			}
			@Override
			public void onFailure(String err) {
				super.onFailure(err);
				context.startActivity(new Intent(context,MainActivity.class));
				GuideActivity.this.finish();
			}
		});
	}

	/**
	 * Reuses the first views.size() children of ll_dot as the dots, so that layout must hold at
	 * least as many ImageView children as there are pages. An enabled dot means "not current" and
	 * the current page's dot is disabled.
	 */
	private void initDots() {
		LinearLayout ll=(LinearLayout)findViewById(R.id.ll_dot);		
		ll.setVisibility(View.VISIBLE);
		dots=new ImageView[views.size()];
		for(int i=0;i<views.size();i++){
			dots[i]=(ImageView)ll.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					// The tag is the dot's index, set below in the same loop.
					int position = (Integer) view.getTag();  
                    setCurView(position);  
                    setCurDot(position);  
				}				
			});
			dots[i].setTag(i);
		}
		currentIndex = 0;  
        // Page 0 starts as current, so its dot starts disabled.
        dots[currentIndex].setEnabled(false);  
	}
	/**
	 * Out-of-range positions are ignored; a real page change also fires onPageSelected, which
	 * updates the dots again.
	 */
	private void setCurView(int position) {  
        if (position < 0 || position >= views.size()) {  
            return;  
        }  
  
        vp.setCurrentItem(position);  
    }  

	private void setCurDot(int positon) {  
        // Returning on the current position keeps its dot disabled. For example, moving from 0 to
        // 2 disables dot 2, enables dot 0 and sets currentIndex to 2.
        if (positon < 0 || positon > views.size() - 1|| currentIndex == positon) {  
            return;  
        }  
        
        dots[positon].setEnabled(false);  
        dots[currentIndex].setEnabled(true);    
              
        currentIndex = positon;         
    }  
}
