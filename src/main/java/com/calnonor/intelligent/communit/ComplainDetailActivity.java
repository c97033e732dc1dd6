/*
 * Shows one complaint's details. onCreate posts the complaint id from the launching intent, with
 * the stored user name, to the data service. On a success code the callback passes the first
 * result map to setComplainInfo and the second to setTrackingInfo. setComplainInfo fills the text
 * views and shows thumbnails, read either from a per-order folder on external storage or, when
 * that folder is absent, downloaded on background threads. Each downloaded bitmap reaches the UI
 * thread through handler, which adds a thumbnail, and saveBitmap also writes it into that folder,
 * so later visits read it from disk.
 */
package com.calnonor.intelligent.communit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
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

//投诉详情
public class ComplainDetailActivity extends BaseActivity {
	/**
	 * Message code the download threads send and handler checks before it casts msg.obj to a
	 * Bitmap.
	 */
	protected static final int MEG_WHAT = 0;
	/**
	 * Set to the newest instance in onCreate; nothing in this class clears it.
	 */
	public static Activity instance =null;
	private TextView tvOrderid;
	private TextView tvType;
	private TextView tvComplainant;
	private TextView tvTime;
	private TextView tvPhone;
	private TextView tvAddress;
	private TextView tvContent;
	private SpManager sp;
	private LinearLayout llImage;
	private ListView lvTracking; // 跟踪信息
	private ImageView image;
	/**
	 * Kept so setComplainInfo and handler can create thumbnail ImageViews after onCreate returns.
	 */
	private Context context;
	private Bitmap newBitmap;
	/**
	 * Prefix joined to each image name that HttpImage splits out of imgurl, forming the download
	 * address.
	 */
	private static final String replaceURL="http://203.0.113.10:8080/HomeService/uploadFiles/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_detail);
		instance = this;
		sp = SpManager.getInstance(this);
		context = this;
		showLeftButton();
		setTitleName("投诉详情");
		Intent intent = getIntent();
		// Must be found before requestServer runs, because every path that adds thumbnails appends
		// them to llImage.
		llImage = (LinearLayout) findViewById(R.id.ll_image);
		String complainid = intent.getStringExtra("complainid");
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("complainid", complainid);
		requestMap.put("userName", sp.getUserName());
		requestServer(requestMap);

	}

	/**
	 * Makes a square thumbnail a quarter of the display width, with 20px margins, and appends it
	 * to llImage, so it must run on the UI thread. For example, a 1080px wide display gives 270 by
	 * 270. A tap places a full-screen copy of the same bitmap over the content.
	 */
	public void setImageParams(Context context, ImageView image, Bitmap bitmap) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 4,
				screenWidth / 4);
		params.setMargins(20, 20, 20, 20);
		image.setScaleType(ScaleType.FIT_XY);
		image.setLayoutParams(params);
		image.setImageBitmap(bitmap);
		llImage.addView(image);
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 找到activity中的根layout
				FrameLayout contentParent = (FrameLayout) findViewById(android.R.id.content);
				// The overlay fills the activity's content FrameLayout, and because it is added
				// last it draws above every other view.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				final ImageView imageView = new ImageView(getApplicationContext());
				imageView.setLayoutParams(params);
				imageView.setBackgroundColor(Color.BLACK);
				imageView.setScaleType(ScaleType.FIT_CENTER);
				imageView.setImageBitmap(bitmap);
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A tap on the overlay hides it with GONE. It stays attached, so each tap
						// on a thumbnail adds another overlay view.
						imageView.setVisibility(View.GONE);
					}
				});
				contentParent.addView(imageView);
			}
		});
	}

	/**
	 * Wraps the map in name/value pairs under the complaint-info business code and posts them. The
	 * callback reads index 0 as the details map and index 1 as the tracking map, so a success
	 * response must carry at least two maps.
	 */
	private void requestServer(Map<String, String> requestMap) {
		List<NameValuePair> list = Parameters.getRequsetJson(NetConstants.BizCode_GetComplaintInfo,
				requestMap);
		NetManager netManager = new NetManager();
		netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html",
					null, list, null, new PropertyHttpCallback(this, true) {

						@Override
						protected void onSuccessed(ResultData resultData) {
							super.onSuccessed(resultData);
							// Any other result code leaves the views exactly as the layout defines
							// them.
							if (NetConstants.ResultCode_Successed.equals(resultData.getResultCode())) {
								List<Map<String, String>> resultDatas = resultData
										.getResultData();
								// 详情信息
								Map<String, String> infoMap = resultDatas
										.get(0);
								// 跟踪信息
								Map<String, String> logMap = resultDatas.get(1);
								// Details are filled before tracking. The tracking rows also read
								// processor, processorTel and complaint_results from the same
								// details map.
								setComplainInfo(infoMap);
								setTrackingInfo(logMap, infoMap);
							}
						}

					});

	}

	/**
	 * 设置投诉反馈信息
	 * 
	 * @param logMap
	 * @param infoMap
	 */

	protected void setTrackingInfo(Map<String, String> logMap,
			Map<String, String> infoMap) {

		// Parses the logList string as a JSON array. If parsing fails the method returns before it
		// touches any view.
		JSONArray itemsList = null;
		String logListJson = logMap.get("logList");

		try {
			itemsList = new JSONArray(logListJson);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		LinearLayout rl1 = (LinearLayout) findViewById(R.id.rl1);
		LinearLayout rl2 = (LinearLayout) findViewById(R.id.rl2);
		LinearLayout rl3 = (LinearLayout) findViewById(R.id.rl3);
		ImageView iv1 = (ImageView) findViewById(R.id.iv_tracking1);
		ImageView iv2 = (ImageView) findViewById(R.id.iv_tracking2);
		ImageView iv3 = (ImageView) findViewById(R.id.iv_tracking3);
		ImageView iv4 = (ImageView) findViewById(R.id.iv_tracking4);
		ImageView iv5 = (ImageView) findViewById(R.id.iv_tracking5);
		TextView time1 = (TextView) findViewById(R.id.tv_tracking_time1);
		TextView time2 = (TextView) findViewById(R.id.tv_tracking_time2);
		TextView time3 = (TextView) findViewById(R.id.tv_tracking_time3);
		TextView time4 = (TextView) findViewById(R.id.tv_tracking_time4);
		TextView time5 = (TextView) findViewById(R.id.tv_tracking_time5);
		TextView status1 = (TextView) findViewById(R.id.tv_tracking_status1);
		TextView status2 = (TextView) findViewById(R.id.tv_tracking_status2);
		TextView status3 = (TextView) findViewById(R.id.tv_tracking_status3);
		TextView status4 = (TextView) findViewById(R.id.tv_tracking_status4);
		TextView status5 = (TextView) findViewById(R.id.tv_tracking_status5);
		TextView phone3 = (TextView) findViewById(R.id.tv_handler_phone3);
		TextView phone4 = (TextView) findViewById(R.id.tv_handler_phone4);
		String addtime = null;
		// The number of log entries picks how many rows to reveal and which progress icons to
		// show. Entries are placed in reverse order. With 3 entries, time1 and time2 get entry 2,
		// time3 gets entry 1 and time4 gets entry 0. The seaGreen row is always the deepest row
		// shown, and it is fed from entry 0. Counts of 0 or more than 4 match no case, so the
		// layout stays unchanged.
		switch (itemsList.length()) {

		case 1:
			// With a single entry only the first two steps are visible, and both show that entry's
			// time.
			rl1.setVisibility(View.GONE);
			rl2.setVisibility(View.GONE);
			rl3.setVisibility(View.GONE);
			iv1.setImageResource(R.drawable.repair_progress3);
			iv2.setImageResource(R.drawable.repair_progress1);
			try {
				JSONObject object = itemsList.getJSONObject(0);
				addtime = object.getString("addtime");
				time1.setText(addtime);
				time2.setText(addtime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			time1.setTextColor(getResources().getColor(R.color.text_light));
			time2.setTextColor(getResources().getColor(R.color.seaGreen));
			status2.setTextColor(getResources().getColor(R.color.seaGreen));
			break;
		case 2:
			rl1.setVisibility(View.GONE);
			rl2.setVisibility(View.GONE);
			rl3.setVisibility(View.VISIBLE);
			iv1.setImageResource(R.drawable.repair_progress3);
			iv2.setImageResource(R.drawable.repair_progress2);
			iv3.setImageResource(R.drawable.repair_progress1);
			try {
				String addtime1 = itemsList.getJSONObject(0).getString("addtime");
				String addtime2 = itemsList.getJSONObject(1).getString("addtime");
				time1.setText(addtime2);
				time2.setText(addtime2);
				time3.setText(addtime1);
				// Plain string concatenation, so a processor or processorTel key missing from
				// infoMap shows as the text null.
				phone3.setText("【处理人：" + infoMap.get("processor") + "  "
						+ "电话：" + infoMap.get("processorTel") + "】");

				time3.setTextColor(getResources().getColor(R.color.seaGreen));
				time2.setTextColor(getResources().getColor(R.color.text_light));
				time1.setTextColor(getResources().getColor(R.color.text_light));

				status3.setTextColor(getResources().getColor(R.color.seaGreen));
				status2.setTextColor(getResources().getColor(R.color.text_light));
				status1.setTextColor(getResources().getColor(R.color.text_light));

				phone3.setTextColor(getResources().getColor(R.color.seaGreen));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case 3:
			rl1.setVisibility(View.GONE);
			rl2.setVisibility(View.VISIBLE);
			rl3.setVisibility(View.VISIBLE);
			iv1.setImageResource(R.drawable.repair_progress3);
			iv2.setImageResource(R.drawable.repair_progress2);
			iv3.setImageResource(R.drawable.repair_progress2);
			iv4.setImageResource(R.drawable.repair_progress1);
			try {
				String addtime1 = itemsList.getJSONObject(0).getString("addtime");
				String addtime2 = itemsList.getJSONObject(1).getString("addtime");
				String addtime3 = itemsList.getJSONObject(2).getString("addtime");
				time1.setText(addtime3);
				time2.setText(addtime3);
				time3.setText(addtime2);
				time4.setText(addtime1);
				phone3.setText("【处理人：" + infoMap.get("processor") + "  "
						+ "电话：" + infoMap.get("processorTel") + "】");
				String results = infoMap.get("complaint_results");
				// A result that is null, empty or the literal text "null" counts as absent, and
				// the fixed completed-text is shown instead.
				if (results != null && !results.equals("") && !results.equals("null")) {
					phone4.setText("【处理结果：" + results + "】");
				} else {
					phone4.setText("【处理结果：处理已完成】");
				}

				time4.setTextColor(getResources().getColor(R.color.seaGreen));
				status4.setTextColor(getResources().getColor(R.color.seaGreen));
				phone4.setTextColor(getResources().getColor(R.color.seaGreen));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case 4:

			rl1.setVisibility(View.VISIBLE);
			rl2.setVisibility(View.VISIBLE);
			rl3.setVisibility(View.VISIBLE);
			// Only iv5 gets a new drawable here; iv1 to iv4 keep whatever the layout assigns.
			iv5.setImageResource(R.drawable.repair_progress1);

			try {
				String addtime1 = itemsList.getJSONObject(0).getString("addtime");
				String addtime2 = itemsList.getJSONObject(1).getString("addtime");
				String addtime3 = itemsList.getJSONObject(2).getString("addtime");
				String addtime4 = itemsList.getJSONObject(3).getString("addtime");
				time1.setText(addtime4);
				time2.setText(addtime4);
				time3.setText(addtime3);
				time4.setText(addtime2);
				time5.setText(addtime1);
				phone3.setText("【处理人：" + infoMap.get("processor") + "  "
						+ "电话：" + infoMap.get("processorTel") + "】");
				String results = infoMap.get("complaint_results");
				if (results != null && !results.equals("") && !results.equals("null")) {
					phone4.setText("【处理结果：" + results + "】");
				} else {
					phone4.setText("【处理结果：处理已完成】");
				}
				time5.setTextColor(getResources().getColor(R.color.seaGreen));
				status5.setTextColor(getResources().getColor(R.color.seaGreen));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;

		}

	}

	/**
	 * infotype, content, contacts and contactsTel pass through URLDecodeUtils.decode, while
	 * oderid, addtime and imgurl are used as received. Image loading starts before the text views
	 * are bound.
	 */
	protected void setComplainInfo(final Map<String, String> infoMap) {
		final String oderid = infoMap.get("oderid");
		String infotype = URLDecodeUtils.decode(infoMap
				.get("infotype"));
		String addtime = infoMap.get("addtime");
		String content = URLDecodeUtils.decode(infoMap
				.get("content"));
		String contacts = URLDecodeUtils.decode(infoMap
				.get("contacts"));
		String contactsTel = URLDecodeUtils.decode(infoMap
				.get("contactsTel"));
		String id = infoMap.get("id");
		String imgurl = infoMap.get("imgurl");
		
		// 判断SDCard目录是否存在图片
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			// orderFolder returns null when the order id would resolve outside the storage root,
			// and that case falls through to downloading. When the folder exists, at most its
			// first three listed files are decoded, because both branches below stop at the
			// smaller of three and the file count.
			File demoFile = orderFolder(oderid);
			if(demoFile != null && demoFile.exists()){
				File[] files = demoFile.listFiles();
				if(files.length>3){
					for (int i = 0; i < 3; i++) {
						ImageView newImage=new ImageView(context);
						String fileName = files[i].getAbsolutePath();
						Bitmap bitmap = BitmapFactory.decodeFile(fileName);
						setImageParams(context, newImage, bitmap);
					}
				}else{
					for (int i = 0; i < files.length; i++) {
						ImageView newImage=new ImageView(context);
						String fileName = files[i].getAbsolutePath();
						Bitmap bitmap = BitmapFactory.decodeFile(fileName);
						setImageParams(context, newImage, bitmap);
					}
				}
				
			}else{
				// The folder does not exist yet, so download the images; saveBitmap creates the
				// folder for later visits.
				HttpImage(imgurl, oderid);
			}
		}else{
			//联网获取图片
			HttpImage(imgurl, oderid);
		}
		

		String status = infoMap.get("status");
		tvOrderid = (TextView) findViewById(R.id.tv_orderid);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvComplainant = (TextView) findViewById(R.id.tv_complainant);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvContent = (TextView) findViewById(R.id.tv_content);
		
		// Visibility depends only on imgurl, not on whether thumbnails were just added from local
		// files.
		if(TextUtils.isEmpty(imgurl)){
			llImage.setVisibility(View.GONE);
		}
		tvOrderid.setText(oderid);
		tvType.setText(infotype);
		tvComplainant.setText(contacts);
		tvTime.setText(addtime);
		tvPhone.setText(contactsTel);
		// The address comes from the stored building and home numbers, not from the response.
		tvAddress.setText(sp.getBuildNum() + sp.getHomenum());
		tvContent.setText(content);
	}

	/**
	 * Splits imgurl on "==" and starts one thread per part. For example, "a.jpg==b.jpg" starts two
	 * downloads. Thumbnails appear in the order the downloads finish, not in list order. A null
	 * bitmap from ViewUtils.getHttpBitmap is dropped silently.
	 */
	private void HttpImage(String imgurl, final String oderid) {
		if (TextUtils.isEmpty(imgurl)) {
			return;// 没有图片
		}
		String[] imgurls = imgurl.split("==");
		for(int i=0;i<imgurls.length;i++){
			final String imageUrl=replaceURL+imgurls[i];
			System.out.println(imageUrl+"============string==========");
			//子线程
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Bitmap bitmap = ViewUtils.getHttpBitmap(imageUrl);
					if (bitmap != null) {
						System.out.println(bitmap+"=========bitmap=============");
						Message msg = new Message();	
						msg.what=MEG_WHAT;
						msg.obj = bitmap;
						// The bitmap is posted before it is saved, so the thumbnail does not wait
						// for the disk write.
						handler.sendMessage(msg);
						//在sdcard目录下保存资源
						saveBitmap(oderid,bitmap);
					}
				}
			}).start();
		}
		}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so handleMessage may add views to llImage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MEG_WHAT) {

				Bitmap bitmap = (Bitmap) msg.obj;
				ImageView newImage=new ImageView(context);
				//初始化imageview
				setImageParams(context, newImage, bitmap);
			}
		};
	};

	// 创建文件夹用于保存图片

public static void saveBitmap(String oderid,Bitmap bitmap) {
	// Only writes when external storage is mounted. mkdir creates one level, which is enough
	// because orderFolder places the folder directly under the storage root.
	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
		File demoFile = orderFolder(oderid);
		if(demoFile == null){
			return;
		}
		if(!demoFile.exists()){
			demoFile.mkdir();
		}
		// The name joins the current milliseconds and the calling thread's id, in the form
		// millis_threadId.jpg, so parallel download threads do not overwrite each other's files.
		// Images are saved as JPEG at quality 90.
		String fileName = demoFile+"/"+System.currentTimeMillis()+"_"+Thread.currentThread().getId()+".jpg";
		File file = new File(fileName);
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			bitmap.compress(CompressFormat.JPEG, 90, fileOutputStream);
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

	/**
	 * Builds root/oderid and returns it only if its canonical path lies strictly under the
	 * canonical storage root. For example, an oderid of "../x" resolves outside the root and
	 * yields null. An IOException also yields null.
	 */
	private static File orderFolder(String oderid) {
		File base = Environment.getExternalStorageDirectory();
		File folder = new File(base.getAbsolutePath()+"/"+oderid);
		try {
			String basePath = base.getCanonicalPath();
			String folderPath = folder.getCanonicalPath();
			if (folderPath.startsWith(basePath + File.separator)) {
				return folder;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes files and subfolders recursively and stops at the first child that cannot be
	 * deleted. When the folder has children, the return value reflects only the deletion of those
	 * children. When it has none, or list() returns null, the return value is the result of
	 * deleting the folder itself.
	 */
	public static boolean deleteFolder(File folder) {
		try {
			boolean result = false;
			String[] childes = folder.list();
			if(childes!=null&&childes.length>0){
				for (int i = 0; i < childes.length; i++) {
					String childName = childes[i];
					String childPath = folder.getPath()+File.separator+childName;
					File filePath = new File(childPath);
					if(filePath.exists()&&filePath.isFile()){
						if (filePath.delete()) {
							result = true;
						}else {
							result = false;
							break;
						}
					}else if(filePath.exists()&&filePath.isDirectory()){
						if(deleteFolder(filePath)){
							result = true;
						}else {
							result = false;
							break;
						}
					}
				}
				// Runs even after a failed child delete breaks the loop, and its own result is not
				// checked.
				folder.delete();
				
			}else{
				if(folder.delete()){
					result = true;
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
