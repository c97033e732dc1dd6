/*
 * Shows one repair request's details and progress. onCreate reads the repair id from the intent
 * and posts a detail query. The success callback feeds the first result map to setInfoMap (text
 * fields and photos) and the second to setTrackMap (progress timeline). Photos come from a folder
 * on external storage named after the order id when one exists; otherwise each image named in
 * imgurl is downloaded on its own thread, handed back to the main thread through handler, shown by
 * setImageParams and written to that folder by saveBitmap.
 */
package com.calnonor.intelligent.communit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.URLDecodeUtils;
import com.calnonor.intelligent.communit.utils.ViewUtils;
import com.calnonor.intelliproperty.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名: RepairDetailActivity.java
 * @功能描述: 显示报修详情
 */

public class RepairDetailActivity extends BaseActivity {
	/**
	 * Assigned the activity in onCreate, giving static access to the most recently created detail
	 * screen.
	 */
	public  static Activity instance = null;
	private LinearLayout llImage;
	private TextView phone3;
	private SpManager spManager;
	private ListView lvTracking;
	private GridView gvImage;

	/**
	 * Each image name taken from imgurl is appended to this prefix to form its download address.
	 */
	private static final String  replaceURL = "http://203.0.113.10:8080/HomeService/uploadFiles/";

	private static final String PUBLISH = "已发布";
	private static final String PROCESSING = "处理中";
	private static final String PROCESSED = "处理完成";
	private static final String EVALUATED = "已评价";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_detail);
		showLeftButton();
		setTitleName(getResources().getString(R.string.repair_detail));
		spManager = SpManager.getInstance(this);
		// The repair id arrives as the "repairid" extra and is sent to the server unchanged;
		// llImage and phone3 are bound before the request so the callback can fill them.
		String repairid = getIntent().getStringExtra("repairid");
		llImage=(LinearLayout) findViewById(R.id.ll_image);
		phone3=(TextView) findViewById(R.id.tv_handler_phone3);
		requestServer(repairid);
	}

	// 网络获取响应数据
	private void requestServer(String repairid) {
		// The request pairs the logged-in user name from SpManager with the repair id, and
		// Parameters wraps both under the repair-detail business code.
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("userName",spManager.getUserName() );
		requestMap.put("repairid", repairid);
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_GetRepairDetails, requestMap);
		NetManager mNetManager = new NetManager();
		String url = "http://203.0.113.10:8080/HomeService/dataService.html";
		mNetManager.httpPost(url, null, params, null,
				new PropertyHttpCallback(this,true) {
					protected void onSuccessed(ResultData resultData) {
						super.onSuccessed(resultData);
						// Only a successful result code is rendered. The result list is read by
						// position: index 0 holds the repair details and index 1 the map whose
						// "logList" carries the progress entries.
						if (NetConstants.ResultCode_Successed.equals(resultData.getResultCode())) {
							Map<String ,String> infoMap = resultData.getResultData().get(0);
							Map<String ,String> trackMap = resultData.getResultData().get(1);
							setInfoMap(infoMap);
							// setInfoMap runs first, so photo loading and header text start before
							// the timeline is drawn; setTrackMap builds its rows from trackMap
							// alone.
							setTrackMap(trackMap,   infoMap);
						}
					}

					

					@Override
					protected void onFailed(String resultCode, String msg) {
						super.onFailed(resultCode, msg);
					}
				});
	}


	/**
	 * Maps the number of logList entries (1 to 4) onto five fixed timeline rows. The count decides
	 * which of rl1..rl3 are visible and which progress icons are set. Entry 0 always lands on the
	 * highlighted sea-green row, and the last entry fills both rows 1 and 2. For example, with
	 * three entries entry 2's time goes to rows 1 and 2, entry 1's to row 3 and entry 0's to row
	 * 4, which is highlighted.
	 */
	protected void setTrackMap(Map<String, String> trackMap, Map<String ,String> infoMap) {	
		JSONArray jsonArray = null ;
		String logListJson = trackMap.get("logList");
			try {
				// If logList is not valid JSON the method returns before touching any view, so the
				// timeline stays as inflated.
				jsonArray = new JSONArray(logListJson);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
		LinearLayout rl1=(LinearLayout) findViewById(R.id.rl1);
		LinearLayout rl2=(LinearLayout) findViewById(R.id.rl2);
		LinearLayout rl3=(LinearLayout) findViewById(R.id.rl3);
		ImageView iv1=(ImageView) findViewById(R.id.iv_tracking1);
		ImageView iv2=(ImageView) findViewById(R.id.iv_tracking2);
		ImageView iv3=(ImageView) findViewById(R.id.iv_tracking3);
		ImageView iv4=(ImageView) findViewById(R.id.iv_tracking4);
		ImageView iv5=(ImageView) findViewById(R.id.iv_tracking5);		
		TextView time1=(TextView) findViewById(R.id.tv_tracking_time1);
		TextView time2=(TextView) findViewById(R.id.tv_tracking_time2);
		TextView time3=(TextView) findViewById(R.id.tv_tracking_time3);
		TextView time4=(TextView) findViewById(R.id.tv_tracking_time4);
		TextView time5=(TextView) findViewById(R.id.tv_tracking_time5);
		TextView tracking1=(TextView) findViewById(R.id.tv_tracking_status1);
		TextView tracking2=(TextView) findViewById(R.id.tv_tracking_status2);
		TextView tracking3=(TextView) findViewById(R.id.tv_tracking_status3);
	    TextView tracking4=(TextView) findViewById(R.id.tv_tracking_status4);			
	    TextView tracking5=(TextView) findViewById(R.id.tv_tracking_status5);		
		
		// Any other length, including zero or more than four, falls to default and leaves every
		// row as inflated.
		switch (jsonArray.length()) {		
		// One entry: all three optional rows are hidden, its time is shown in rows 1 and 2, and
		// row 2 is highlighted.
		case 1:			
			rl1.setVisibility(View.GONE);
			rl2.setVisibility(View.GONE);
			rl3.setVisibility(View.GONE);
			iv1.setImageResource(R.drawable.repair_progress3);
			iv2.setImageResource(R.drawable.repair_progress1);					
			JSONObject jo1 = null;
			try {
				// If an entry lacks "addtime", getString throws and the rest of the try block is
				// skipped; here the colour settings after the block still apply.
				jo1 = jsonArray.getJSONObject(0);
				String addtime = jo1.getString("addtime");
				time1.setText(addtime);
				time2.setText(addtime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			time1.setTextColor(getResources().getColor(R.color.text_light));
			time2.setTextColor(getResources().getColor(R.color.seaGreen));
			tracking2.setTextColor(getResources().getColor(R.color.seaGreen));
			break;
		// Two entries: rl3 is shown, entry 1's time goes to rows 1 and 2 and entry 0's to row 3.
		// Row 3 and the handler phone line are highlighted while rows 1 and 2 are dimmed.
		case 2:
			rl1.setVisibility(View.GONE);
			rl2.setVisibility(View.GONE);
			rl3.setVisibility(View.VISIBLE);
			iv1.setImageResource(R.drawable.repair_progress3);
			iv2.setImageResource(R.drawable.repair_progress2);
			iv3.setImageResource(R.drawable.repair_progress1);
			 JSONObject jo2 = null;
			try {
				 jo2 = jsonArray.getJSONObject(0);
				 String addtime2 = jo2.getString("addtime");
				 JSONObject jo3 = jsonArray.getJSONObject(1);
				 String addtime3 = jo3.getString("addtime");
				 time1.setText(addtime3);
				 time2.setText(addtime3);
				 time3.setText(addtime2);
				 time3.setTextColor(getResources().getColor(R.color.seaGreen));
				 time2.setTextColor(getResources().getColor(R.color.text_light));
				 time1.setTextColor(getResources().getColor(R.color.text_light));
				 
				 tracking3.setTextColor(getResources().getColor(R.color.seaGreen));
				 tracking2.setTextColor(getResources().getColor(R.color.text_light));			
				 tracking1.setTextColor(getResources().getColor(R.color.text_light));
				 
				 phone3.setTextColor(getResources().getColor(R.color.seaGreen));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		// Three entries: rl2 and rl3 are shown, times are placed as in the method's example, and
		// row 4 is highlighted.
		case 3:
			rl1.setVisibility(View.GONE);
			rl2.setVisibility(View.VISIBLE);
			rl3.setVisibility(View.VISIBLE);
			iv1.setImageResource(R.drawable.repair_progress3);
			iv2.setImageResource(R.drawable.repair_progress2);
			iv3.setImageResource(R.drawable.repair_progress2);
			iv4.setImageResource(R.drawable.repair_progress1);			
			try {
			JSONObject jo4 = jsonArray.getJSONObject(0);
			String stime1 = jo4.getString("addtime");
			JSONObject jo5 = jsonArray.getJSONObject(1);
			String stime2 = jo5.getString("addtime");
			JSONObject jo6 = jsonArray.getJSONObject(2);
			String atime = jo6.getString("addtime");						
				time1.setText(atime);
				time2.setText(atime);
				time3.setText(stime2);
				time4.setText(stime1);
										
				tracking4.setTextColor(getResources().getColor(R.color.seaGreen));			
				time4.setTextColor(getResources().getColor(R.color.seaGreen));
			} catch (JSONException e) {				
				e.printStackTrace();
			}					
			break;
		// Four entries: all rows are shown and only iv5 gets a new icon. Entry 3 fills rows 1 and
		// 2, entries 2, 1 and 0 fill rows 3, 4 and 5, and row 5 is highlighted.
		case 4:			
			rl1.setVisibility(View.VISIBLE);
			rl2.setVisibility(View.VISIBLE);
			rl3.setVisibility(View.VISIBLE);
			iv5.setImageResource(R.drawable.repair_progress1);
			
			try {
				JSONObject jo7 = jsonArray.getJSONObject(0);
				String ctime = jo7.getString("addtime");
				JSONObject jo8 = jsonArray.getJSONObject(1);
				String dtime = jo8.getString("addtime");
				JSONObject jo9 = jsonArray.getJSONObject(2);
				String etime = jo9.getString("addtime");
				JSONObject jo10 = jsonArray.getJSONObject(3);
				String ftime = jo10.getString("addtime");						
				time1.setText(ftime);
				time2.setText(ftime);					
				time3.setText(etime);					
				time4.setText(dtime);					
				time5.setText(ctime);	
				time5.setTextColor(getResources().getColor(R.color.seaGreen));
				tracking5.setTextColor(getResources().getColor(R.color.seaGreen));
			} catch (JSONException e) {
				e.printStackTrace();
			}							
			break;

		default:
			break;
		}
	}

		/**
		 * Fills the header fields from the detail map and starts photo display. contactName and
		 * content are URL-decoded; the other fields are shown as received. The location line comes
		 * from the stored building and home numbers, not from the server data.
		 */
		protected void setInfoMap(Map<String, String> infoMap) {		
				String oderid = infoMap.get("oderid");
				String repairType = infoMap.get("repairType");
				String contactName = URLDecodeUtils.decode(infoMap.get("contactName"));
				String contactTel =infoMap.get("contactTel");
				String addtime = infoMap.get("addtime");
				String content = URLDecodeUtils.decode(infoMap.get("content"));
				String imgurl = infoMap.get("imgurl");
				// The handler's name and phone are joined into one bracketed line; a missing key
				// shows as the text null through string concatenation.
				phone3.setText("【处理人："+ infoMap.get("serviceuer") + "  " + "电话："+ infoMap.get("servicetel") + "】");			
				System.out.println(infoMap+"==============infomap===============");
			//判断SD卡是否存在	
          if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	//获取sd卡的根目录
        	  File file = resolveInExternalStorage(oderid);
        	  // A cached folder for this order takes precedence over the network: when it exists
        	  // no download starts, even if imgurl lists more images.
        	  if (file != null && file.exists()){
        		 File[] files= file.listFiles();
        		 // At most three cached files are shown: with five files only files[0] to files[2]
        		 // are decoded, and with two both are. listFiles gives no guaranteed order, so
        		 // which three appear is not fixed.
        		 if (files.length>3) {      			 
        			 for (int i = 0; i<3  ; i++) {
        				 ImageView ivImage = new ImageView(getApplicationContext());
        				 Bitmap bitmap = BitmapFactory.decodeFile(files[i].getAbsolutePath());
         				 setImageParams(getApplicationContext(), ivImage, bitmap); 
					  }
        		} else  {
     			 for (int i = 0; i<files.length  ; i++) {
    				 ImageView ivImage = new ImageView(getApplicationContext());
    				 Bitmap bitmap = BitmapFactory.decodeFile(files[i].getAbsolutePath());
     				 setImageParams(getApplicationContext(), ivImage, bitmap); 
				  }
        		}             			            			
        	  }else {
        		  // With no cached folder, or when the order id resolves outside external storage,
        		  // the images are downloaded instead.
        		  HttpImage(imgurl, oderid);
        	   }      	  
          }else {
        	  // Without mounted external storage the images are still downloaded and shown, but
        	  // saveBitmap does not store them.
        	  HttpImage(imgurl, oderid);
          }
		
				// An empty imgurl hides the whole photo strip, including any cached images added
				// above.
				if (TextUtils.isEmpty(imgurl)) {
					llImage.setVisibility(View.GONE);
				}
				TextView tvRepairTheme = (TextView) findViewById(R.id.tv_repair_theme);
				tvRepairTheme.setText(repairType);
				TextView tvRepairPerson = (TextView) findViewById(R.id.tv_repair_person);
				tvRepairPerson.setText(contactName);
				TextView tvConnectTel = (TextView) findViewById(R.id.tv_connect_tel);
				tvConnectTel.setText(contactTel);
				TextView tvRepairTime = (TextView) findViewById(R.id.tv_repair_time);
				tvRepairTime.setText(addtime);
				TextView tvRepairContent = (TextView) findViewById(R.id.tv_repair_content);
				tvRepairContent.setText(content);
				TextView tvLocation = (TextView) findViewById(R.id.tv_repair_location);
				tvLocation.setText(spManager.getBuildNum()+spManager.getHomenum()); 
	}	

	
	
	//handler	
		private Handler handler=new Handler(){
			// Runs on the main thread, because the Handler is created with the activity and takes
			// its looper. A message with what 0 carries one downloaded Bitmap, which is wrapped in
			// a new ImageView and appended to the strip.
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {	
					Bitmap bitmap = (Bitmap) msg.obj;
					ImageView ivImage  = new ImageView(getApplicationContext());
					setImageParams(getApplication(), ivImage, bitmap);
				}		
			};
		};
		
    //网络请求获取图片   需要设置图片oderid属性	
		private void HttpImage(final String imgurl , final String oderid) {
			if (TextUtils.isEmpty(imgurl)) {
				return;// 没有图片
			}
			 // imgurl holds image names separated by "==". For "a.jpg==b.jpg", two threads fetch
			 // replaceURL plus a.jpg and replaceURL plus b.jpg, and the images appear in whatever
			 // order their downloads finish.
			 String   imgurls [] = imgurl.split("==");
			for ( int i = 0;i<imgurls.length;i++) {
				 
			 final String imageUrl = replaceURL + imgurls[i];
			 
			 new Thread (new Runnable() {								
			public void run() {
				Bitmap bitmap = ViewUtils.getHttpBitmap(imageUrl);				
				if (bitmap!=null) {
					Message message = new Message();
					message.what = 0;				
					message.obj = bitmap;
					// Views may only be touched on the main thread, so the bitmap is posted to
					// handler rather than shown here; a null bitmap from a failed download is
					// dropped.
					handler.sendMessage(message);	
					// The file write stays on this worker thread and happens after the bitmap has
					// been posted for display.
					saveBitmap(oderid, bitmap);					
				}	
			   }
		  }).start();	
		}			  		
	}		
	/**
	 * 设置imageview参数和显示bitmap
	 * @param context 上下文
	 * @param ivImage 内容为空的imageview
	 */
	public void setImageParams(final Context context, ImageView ivImage , final Bitmap bitmap) {        
        // Sizes each thumbnail as a square a quarter of the screen width, e.g. 270 by 270 pixels
        // on a 1080-pixel-wide display, with 20-pixel margins, stretched with FIT_XY. Each view is
        // appended to llImage, so thumbnails line up in call order.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);        
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(screenWidth/4,screenWidth/4);
        layoutp.setMargins(20, 20, 20, 20);
        ivImage.setScaleType(ScaleType.FIT_XY);
        ivImage.setLayoutParams(layoutp );
        ivImage.setImageBitmap(bitmap);
        llImage.addView(ivImage);   
        //设置图片点击事件
        ivImage.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
		   // Tapping a thumbnail lays a full-screen, black-backed ImageView over the activity's
		   // content frame; it shows the same bitmap, scaled to fit without distortion.
		   FrameLayout frameLayout = (FrameLayout) findViewById(android.R.id.content);		
           FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
           layoutParams.gravity=Gravity.CENTER;
           final ImageView imageView = new ImageView(getApplicationContext());
           imageView.setLayoutParams(layoutParams);
           imageView.setBackgroundColor(Color.BLACK);
           imageView.setScaleType(ScaleType.FIT_CENTER);
           imageView.setImageBitmap(bitmap);
           imageView.setOnClickListener(new OnClickListener() {				
			public void onClick(View v) {				
		      // Tapping the overlay sets it GONE while it stays attached to the content frame.
		      imageView.setVisibility(View.GONE);
			}
		});        
        			frameLayout.addView(imageView); 
			}
		});
	}

	/**
	 * Resolves a child of the external storage root and returns it only if its canonical path lies
	 * strictly inside that root; otherwise, or if canonicalising fails, it returns null. For
	 * example, "123" yields root/123, while "../x" or "." canonicalise to a path outside or equal
	 * to the root and are rejected. A null name becomes the literal child "null" through
	 * String.valueOf.
	 */
	private static File resolveInExternalStorage(String name) {
		File base = Environment.getExternalStorageDirectory();
		File file = new File(base, String.valueOf(name));
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Appending the separator keeps a sibling such as the base path plus "2" from passing
			// as a prefix match, and also rejects the root itself.
			if (filePath.startsWith(basePath + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存图片
	 * @param fileName
	 * @param bitmap
	 */
	public static void saveBitmap(String fileName,Bitmap bitmap){		
		  //判断SD卡是否存在	
         if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
 			//获取sd卡的根目录
			  File file = resolveInExternalStorage(fileName);
			  // Stores one bitmap as a JPEG in the folder named by fileName under external
			  // storage. Nothing is written when storage is not mounted or the name resolves
			  // outside the root. It is called from download threads and touches no views.
			  if (file == null) {
				  return;
			  }
			  // mkdir creates only the last directory level, which is enough because the parent is
			  // the storage root that resolveInExternalStorage just checked.
			  if (!file.exists()){
				   file.mkdir();
				  }
			  // Names combine the current time in milliseconds with the calling thread's id, so
			  // the parallel download threads started by HttpImage write to distinct files even
			  // within the same millisecond.
			  String imgname = file + "/"+System.currentTimeMillis()+"_"+Thread.currentThread().getId() +".jpg";        		 
					File f = new File(imgname);
					FileOutputStream fileOutputStream;
					try {
						fileOutputStream = new FileOutputStream(f);
						// Writes JPEG at quality 90 of 100; the files saved here are what
						// setInfoMap later reads back as this order's cache.
						bitmap.compress(CompressFormat.JPEG,90, fileOutputStream);
						try {
							fileOutputStream.flush();
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
         }
	}
}
