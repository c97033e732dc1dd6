/*
 * Builds and submits a complaint made of a type, a description, a contact name and phone taken
 * from stored preferences, and up to three photos. At startup it empties the "commit" folder on
 * external storage and asynchronously fetches the four complaint-type labels. Each photo, from the
 * camera or the gallery, is scaled, saved as a JPEG into that folder and shown as a thumbnail with
 * its own delete button. On submit, commitData uploads every file in the folder, collects the
 * returned names in builder, and post() then sends the complaint carrying those names. countImage
 * keeps the thumbnail count in step with the saved files.
 */
package com.calnonor.intelligent.communit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jay.commons.net.NetManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.myview.CustomProgressDialog;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.BitmapScale;
import com.calnonor.intelligent.communit.utils.FileManager;
import com.calnonor.intelligent.communit.utils.SpManager;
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
 * 
 * ClassName：CommitComplaintActivity
 * PackageName:com.calnonor.intelligent.communit
 * Function:提交投诉
 *
 */
public class CommitComplaintActivity extends BaseActivity implements OnClickListener{

	private LinearLayout llComType;
	//弹窗
	private PopupWindow typeWindow,cameraWindow;  
	private TextView tvComType;
	private TextView tvContact, tvPhonenum;
	//各种服务TextView
	private TextView protertySer,repairSer,clearSer,washSer; 
	private Button btnComplaintCancle;
	//输入框
	private EditText etDes;
	//图片输入按钮
	private ImageButton ibCamera;
	//提交按钮
	private Button  btnSubmit;
	/**
	 * Number of thumbnails currently shown. setImageParams raises it, a successful thumbnail
	 * delete lowers it, and onClick refuses to open the picker when it reaches 3.
	 */
	private int countImage=0;
	private LinearLayout llPhoto;
	/*开启摄像头*/
	private static final int IMAGE_FROM_CAMERA = 1;
	 /** 开启相册 */
	private static final int IMAGE_CROP = 3;
	/**
	 * Prefix removed from each file name the upload returns, so that only the remaining part goes
	 * into the imgurl field.
	 */
	private static final String replaceURL = "http://203.0.113.10:8080/HomeService/uploadFiles/";
	/**
	 * File name of the latest camera shot. openCamera sets it and onActivityResult reads it back
	 * to find the photo at the root of external storage.
	 */
	private String url;
	private String folderPath;
	private Toast toast;
	private File demoFile;
	private CustomProgressDialog alertView;//网络请求对话框
	/**
	 * Holds the uploaded file names joined by "==". commitData resets it on each submit, and
	 * post() sends its contents.
	 */
	private StringBuilder builder = new StringBuilder();
	/**
	 * The four type labels stay null until the requestData response arrives. showTypePop and
	 * onClick show whatever they hold at that moment.
	 */
	private String property_text;
	private String repair_text;
	private String clean_text;
	private String wash_text;
	private SpManager sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit_complaint);
		sp=SpManager.getInstance(CommitComplaintActivity.this);
		showLeftButton();
		setTitleName(getResources().getString(R.string.commit_complaint));
		//设置路径
		folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/commit";
		// saveBitmap recreates this folder on demand, so deleting it here is enough.
		demoFile = new File(folderPath);
		//先将目录清空
		deleteFolder(demoFile);
		// The request is asynchronous, so the views below are wired up before the labels arrive.
		requestData();
		
		llComType = (LinearLayout)findViewById(R.id.ll_com_type);
		tvComType = (TextView)findViewById(R.id.tv_com_type);
		tvContact = (TextView)findViewById(R.id.tv_contact);
		tvPhonenum = (TextView)findViewById(R.id.tv_phonenum);
		etDes = (EditText)findViewById(R.id.et_description);
		ibCamera = (ImageButton)findViewById(R.id.ib_camera);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		llPhoto = (LinearLayout)findViewById(R.id.ll_photo);
		tvContact.setText(sp.getOwnerName());
		// The phone field is filled from the stored user name, and judgeEdit later requires it to
		// be exactly 11 characters.
		tvPhonenum.setText(sp.getUserName());
		
		//设置点击事件
		llComType.setOnClickListener(this);
		ibCamera.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}
	/**
	 * 
	 * deleteFolder:
	 * 删除文件
	 * @param folder
	 * @return  
	 */
	public boolean deleteFolder(File folder) {
		// The result reflects only the children: it becomes false at the first file or subfolder
		// that cannot be deleted, and the loop stops there. For example, a folder holding two
		// deletable files gives true, even though the return value of the final folder.delete() is
		// ignored.
		boolean result = false;//表示删除失败
		try {
			String[] childs = folder.list();
			// list() returns null when the path is missing or is not a directory. Deleting a
			// missing path returns false, so that case reports failure.
			if (childs == null || childs.length <= 0) {//若目录下没有文件或是目录，则删除当前目录
				if (folder.delete()) {
					result = true;
				}
			} else {//若有的话，则先递归删除，在删当前目录
				for (int i = 0; i < childs.length; i++) {
					String childName = childs[i];
					String childPath = folder.getPath() + File.separator + childName;
					File filePath = new File(childPath);
					// Entries that are neither a file nor a directory, or that vanished after
					// listing, are skipped and leave result unchanged.
					if (filePath.exists() && filePath.isFile()) {
						if (filePath.delete()) {
							result = true;
						} else {
							result = false;//表示删除失败
							break;
						}
					} else if (filePath.exists() && filePath.isDirectory()) {
						if (deleteFolder(filePath)) {
							result = true;
						} else {
							result = false;
							break;
						}
					}
				}
				// This succeeds only when every child was removed. After an early break the
				// directory is still non-empty and stays in place.
				folder.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return result;
	}
	@Override
	public void onClick(View v) {
		// One listener serves the activity's own views and the buttons of both popups. The popup
		// cases dismiss typeWindow or cameraWindow, which showTypePop or showCameraPop created
		// before those buttons could be clicked.
		switch (v.getId()) {
		case R.id.ll_com_type://投诉种类
			showTypePop();
			break;
		case R.id.ib_camera://照相机
		// Limits the count to three images. Deleting a thumbnail lowers countImage and allows the
		// picker again.
		if(countImage==3){
			toast = Toast.makeText(getApplicationContext(), "只能添加三张图片", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			showCameraPop();
		}
			break;
		case R.id.btn_submit:
			if(judgeEdit()){
				commitData();
			}
			break;
		/*物业服务*/
		case R.id.tv_property_service:
			// The chosen label becomes the text of tvComType, which judgeEdit checks and post()
			// sends as infoType.
			tvComType.setText(property_text);
			typeWindow.dismiss();
			break;
		/*维修服务*/
		case R.id.tv_repair_service:
			tvComType.setText(repair_text);
			typeWindow.dismiss();
			break;
		/*保洁服务*/
		case R.id.tv_clean_service:
			tvComType.setText(clean_text);
			typeWindow.dismiss();
			break;
		/*洗车服务*/
		case R.id.tv_wash_car_service:
			tvComType.setText(wash_text);
			typeWindow.dismiss();
			break;
		/*取消*/
		case R.id.btn_complaint_cancle:
			typeWindow.dismiss();
			break;
		/*打开摄像头*/
		case R.id.camera:
			openCamera();
			cameraWindow.dismiss();
			break;
		/*打开相册*/
		case R.id.album:
			openAlbum();
			cameraWindow.dismiss();
			break;
		case R.id.image_cancle:
			cameraWindow.dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * 
	 * judgeEdit:
	 * 判断edittext的输入内容是否为空
	 * @return  
	 */
	private boolean judgeEdit(){
		// Checks run in a fixed order, and only the first failing field shows a toast. The phone
		// check demands exactly 11 characters, so a 10- or 12-character value fails with the
		// format message even though it is non-empty.
		boolean flag=false;
		if(tvComType.getText().toString().isEmpty()){
			toast = Toast.makeText(CommitComplaintActivity.this, "请选择投诉类型", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else if(etDes.getText().toString().isEmpty()){
			toast = Toast.makeText(CommitComplaintActivity.this, "投诉内容不能为空", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else if(tvContact.getText().toString().isEmpty()){
			toast = Toast.makeText(CommitComplaintActivity.this, "联系人不能为空", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else if(tvPhonenum.getText().toString().isEmpty()){
			toast = Toast.makeText(CommitComplaintActivity.this, "电话号码不能为空", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else if(tvPhonenum.getText().toString().length()!=11){
			toast = Toast.makeText(CommitComplaintActivity.this, "电话号码格式错误", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			flag=true;
		}
		return flag;
	}
	/**
	 * 
	 * openCamera:
	 * 打开系统摄像头
	 */
	private void openCamera(){
		
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		//指定照片保存路径（SD卡），每次拍照使用新的文件名
		url="req"+System.currentTimeMillis()+".jpg";
		Uri imageUri=Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
		i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(i, IMAGE_FROM_CAMERA);
	}
	/**
	 * 
	 * openAlbum:
	 * 打开相册
	 */
	private void openAlbum(){
		Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// The result comes back to onActivityResult under the IMAGE_CROP request code.
		startActivityForResult(intent, IMAGE_CROP);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*相机拍照*/
		if (requestCode == IMAGE_FROM_CAMERA) {
            // In the camera branch any result other than RESULT_OK, including a cancel, shows the
            // failure toast. The gallery branch below ignores a cancel silently.
            if (resultCode == Activity.RESULT_OK) {
            	byte[] value;
				// 读取摄像头拍照保存的图片
				value = BitmapScale.readBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/"+url));
				// 缩放保存图片
				Bitmap imgBitmap = BitmapScale.scaleImage(value, 640.0F);
				// The scaled copy written here, not the original shot, is what commitData later
				// uploads.
				File file = saveBitmap(imgBitmap); 
				ImageView imButton = new ImageView(getApplicationContext()); 
				ImageView mImageView = new ImageView(getApplicationContext());
				setImageParams(getApplicationContext(),mImageView,imgBitmap,imButton,file);
            }else{
            	toast = Toast.makeText(getApplicationContext(), "拍照失败", Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
            }
        }/*相册*/
		else if (resultCode == RESULT_OK && requestCode == IMAGE_CROP)
		{ 
			byte[] value;
			Uri uri;
			Bitmap imgBitmap;
			// data is read only after RESULT_OK has been checked, since a cancelled pick may
			// deliver no Intent.
			uri=data.getData();
			if (null != uri) { 
				String str=getRealPathFromURI(uri);
				value = BitmapScale.readBitmap(BitmapFactory.decodeFile(str));
				// 按比例缩放图片
				imgBitmap = BitmapScale.scaleImage(value, MyApplication.screenHeight/2); 
				// A path that cannot be decoded leaves imgBitmap null, and the method returns
				// before anything is saved or counted.
				if (imgBitmap == null) {// 没有可读的文件路径(如文档提供者的uri)
					toast = Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				File file = saveBitmap(imgBitmap); 
				ImageView imButton = new ImageView(getApplicationContext());
				ImageView mImageView = new ImageView(getApplicationContext());
				setImageParams(getApplicationContext(),mImageView,imgBitmap,imButton,file);
			}
			else 
			{ 
				toast = Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} 
		
	}
	//获取图片路径的方法
	public String getRealPathFromURI(Uri contentUri) {   
		String res = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };   
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);   
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
			cursor.moveToFirst();   
			res = cursor.getString(column_index);   
		} catch (Exception e) {
			res = contentUri.getPath();
		}
		return res;       
	}
	/**
	 *设置相关的布局和参数
	 */
	public void setImageParams(Context context,ImageView ivImage,Bitmap imgBitmap,ImageView imButton,final File file){
		// Each cell is a square of a quarter of the screen width, with a delete button of a
		// sixteenth of the width. On a 1080-pixel screen that gives 270 pixels and, with integer
		// division, 67 pixels.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyApplication.screenWidth/4,MyApplication.screenWidth/4);
		final RelativeLayout layout = new RelativeLayout(context);
		llPhoto.addView(layout, params);
		ivImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		ivImage.setPadding(20, 20, 20, 20);
		ivImage.setImageBitmap(imgBitmap);
		ivImage.setScaleType(ScaleType.FIT_XY);
		layout.addView(ivImage);
		
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MyApplication.screenWidth/16, MyApplication.screenWidth/16);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.setMargins(10, 10, 10, 10);
		imButton.setLayoutParams(layoutParams);
		imButton.setBackgroundResource(R.drawable.deletephot);
		layout.addView(imButton);
		imButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The thumbnail is removed and the count lowered only after its file is gone. If
				// the delete fails, both stay, so the count keeps matching the files that will be
				// uploaded.
				if(FileManager.deleteFile(file)){
					llPhoto.removeView(layout);
					countImage--;
				}else{
					toast = Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			
		});
		// Counted for every added thumbnail, which is what the three-image limit in onClick
		// checks.
		countImage++;
		System.out.println(countImage+"countimager");
	}
	/**
	 * 
	 * showCameraPop:
	 * 弹出popwindow
	 */
	private void showCameraPop(){
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View cameraPop = layoutInflater.inflate(R.layout.imagepop, null);  
		// A new popup is inflated on every call, and the field is replaced. Its buttons route to
		// onClick, which dismisses the most recent window.
		cameraWindow = new PopupWindow(cameraPop, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		cameraWindow.setAnimationStyle(R.style.fastpopupAnimation);
		final Button   camera = (Button)cameraPop.findViewById(R.id.camera);
		final Button   album = (Button)cameraPop.findViewById(R.id.album);
		final Button btnCancle = (Button)cameraPop.findViewById(R.id.image_cancle);
		camera.setOnClickListener(this);
		album.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		// 显示窗口
		cameraWindow.showAtLocation(camera, Gravity.CENTER, 0, 0); //设置layout在PopupWindow中显示的位置
	}
	/**
	 * 
	 * showTypePop:
	 * popupwindow选择投诉类型
	 */
	private void showTypePop(){
		LayoutInflater layoutInflater 
		= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View popType = layoutInflater.inflate(R.layout.complaint_type_tpop, null);  
		typeWindow = new PopupWindow(popType, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		typeWindow.setAnimationStyle(R.style.fastpopupAnimation);
		protertySer = (TextView)popType.findViewById(R.id.tv_property_service);
		repairSer = (TextView)popType.findViewById(R.id.tv_repair_service);
		clearSer = (TextView)popType.findViewById(R.id.tv_clean_service);
		washSer = (TextView)popType.findViewById(R.id.tv_wash_car_service);
		btnComplaintCancle = (Button)popType.findViewById(R.id.btn_complaint_cancle);
		//设置文字
		protertySer.setText(property_text);
		repairSer.setText(repair_text);
		clearSer.setText(clean_text);
		washSer.setText(wash_text);
		//设置点击事件
		protertySer.setOnClickListener(this);
		repairSer.setOnClickListener(this);
		clearSer.setOnClickListener(this);
		washSer.setOnClickListener(this);
		btnComplaintCancle.setOnClickListener(this);
		// 显示窗口
		typeWindow.showAtLocation(protertySer, Gravity.CENTER, 0, 0); //设置layout在PopupWindow中显示的位置
	}
	/**
	 * 
	 * requestData:
	 * 获取投诉类型
	 */
	private void requestData(){
		// Sends the complaint-type business code with no extra fields.
		List<NameValuePair> parameters = Parameters.getRequsetJson(NetConstants.BizCode_GetComplaintTypes,null);
		new NetManager().
		httpPost("http://203.0.113.10:8080/HomeService/dataService.html",null, parameters,null, new PropertyHttpCallback(this, true){
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				// On a success code the first four result rows are read in order and taken as the
				// property, repair, cleaning and car-wash labels, using each row's baseinfo_text.
				if(NetConstants.ResultCode_Successed.equals(resultData.getResultCode())){//判断返回码 是否成功
					Map<String,String> tempMap0 = resultData.getResultData().get(0);
					String code0 = tempMap0.get("baseinfo_code");
					property_text = tempMap0.get("baseinfo_text");
					
					Map<String,String> tempMap1 = resultData.getResultData().get(1);
					String code1 = tempMap1.get("baseinfo_code");
					repair_text = tempMap1.get("baseinfo_text");
					
					
					Map<String,String> tempMap2 = resultData.getResultData().get(2);
					String code2 = tempMap2.get("baseinfo_code");
					clean_text = tempMap2.get("baseinfo_text");
					
					Map<String,String> tempMap3 = resultData.getResultData().get(3);
					String code3 = tempMap3.get("baseinfo_code");
					wash_text = tempMap3.get("baseinfo_text");
				}
			}

			@Override
			protected void onFailed(String resultCode, String msg) {
				super.onFailed(resultCode, msg);
			}
			
		});
	}
	/**
	 * 
	 * commitData:
	 * 提交文件到服务器
	 */
	private void commitData(){
		// The dialog is created once and reused. The post() callbacks dismiss it and set it to
		// null, so the next submit builds a fresh one.
		if(alertView==null){
			alertView=CustomProgressDialog.createDialog(this);
		}
		alertView.show();
		// Without this reset, names from a previous submit in the same session would be sent
		// again.
		builder.setLength(0);// 重新提交时不带上次的图片名
		HttpUtils httpUtil = new HttpUtils();
		RequestParams params = new RequestParams();
		String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/commit";
		File file = new File(folderPath);
		File[] listFile =  file.listFiles();
		// listFiles() returns null when the folder was never created. In that case, or when it is
		// empty, the complaint is posted with an empty imgurl.
		if(listFile==null||listFile.length==0){
			post();
		}else{
		for (int i = 0; i < listFile.length; i++) {
			File fil = listFile[i];
			// Files become body parts named userimage1, userimage2 and so on, in the order
			// listFiles returns them.
			params.addBodyParameter("userimage"+(i+1),fil);
		}
		// 上传图片
		httpUtil.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/HomeService/uploadFile.html",params,
		
		new RequestCallBack<String>() {
		 @Override
		 public void onSuccess(ResponseInfo<String> arg0) {
			 System.out.println(arg0.result+"成功--------");
			 try {
				JSONObject json = new JSONObject(arg0.result);
				JSONArray array = json.getJSONArray("data");
				for(int i=0;i<array.length();i++){
					JSONObject filenameJson = array.getJSONObject(i);
					String filename = filenameJson.getString("filename");
					System.out.println("filename==============================================="+filename);
					// The prefix is removed from each returned name.
					filename = filename.replace(replaceURL, "");
					System.out.println("filename==============================================="+filename);
					// No separator follows the last name, so the names a.jpg and b.jpg give
					// "a.jpg==b.jpg".
					if(i==array.length()-1){
						builder.append(filename);
					}else{
						builder.append(filename+"==");
					}
				}
				// Every outcome of the upload, whether success, a JSON parse error or an HTTP
				// failure, still leads to post(). The complaint is therefore sent even when images
				// fail, carrying whatever names were collected before the error.
				post();
			} catch (JSONException e) {
				post();
				e.printStackTrace();
			}
			
		 }

		 @Override
		 public void onFailure(HttpException arg0,
				 String arg1) {
			 post();
			 System.out.println(arg1+"失败--------");
		 }
		});
		}
	}
	/**
	 * 
	 * post:
	 * 提交信息到服务器
	 */
	protected void post() {
		// Type and content are checked again because post() is also reached from the upload
		// callbacks, not only after judgeEdit.
		String infotype = tvComType.getText().toString();
		if(TextUtils.isEmpty(infotype)){
			toast = Toast.makeText(getApplicationContext(), "投诉类型不能为空", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		String content = etDes.getText().toString();
		if(TextUtils.isEmpty(content)){
			toast = Toast.makeText(getApplicationContext(), "投诉内容不能为空", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		Map<String, String> infoMap = new HashMap<String, String> ();
		infoMap.put("userName", sp.getUserName());
		infoMap.put("infoType", infotype);
		infoMap.put("content", content);
		// Holds the "=="-joined names built in commitData, or an empty string when no upload
		// succeeded.
		infoMap.put("imgurl", builder.toString());
		infoMap.put("contacts", tvContact.getText().toString());
		infoMap.put("contactsTel", tvPhonenum.getText().toString());
		List<NameValuePair> parameters = Parameters.getRequsetJson(NetConstants.BizCode_CommitComplaint,infoMap);
		new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html",null, parameters,null, new PropertyHttpCallback(this,true) {
			
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				// Each of the three callbacks dismisses and clears the dialog, so it never stays
				// open after a response or a network failure.
				if(alertView!=null){
					alertView.dismiss();
					alertView=null;
				}
				// The screen closes only on a success code. Any other code leaves it open with the
				// entered data kept, ready to resubmit.
				if(NetConstants.ResultCode_Successed.equals(resultData.getResultCode())){
					toast = Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					finish();
				}
			}
			@Override
			protected void onFailed(String resultCode, String msg) {
				super.onFailed(resultCode, msg);
				if(alertView!=null){
					alertView.dismiss();
					alertView=null;
				}
			}
			@Override
			public void onFailure(String err) {
				super.onFailure(err);
				if(alertView!=null){
					alertView.dismiss();
					alertView=null;
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 保存图片到commit目录
	 */
	public File saveBitmap(Bitmap bitmap){
		// Returns null when external storage is not mounted. On a FileNotFoundException it still
		// returns the File object, even though nothing was written to it.
		File file = null;
		String State = Environment.getExternalStorageState();
		if(State.equals(Environment.MEDIA_MOUNTED)){
			folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/commit";
			demoFile = new File(folderPath);
			if(!demoFile.exists()){
				// mkdir creates only the last path level, which is enough because the parent is
				// the external storage root.
				demoFile.mkdir();
			}
			// Prefixing "r" and adding the millisecond time gives each saved image a new name, for
			// example r1700000000000.jpg.
			String pathUri = "r"+System.currentTimeMillis() + ".jpg";
			String path = demoFile + "/" + pathUri;
			file = new File(path);
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				// JPEG quality 90 applies to the already scaled bitmap, which keeps the upload
				// small.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
				System.out.println(file+"保存成功======================================");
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
		return file;
	}
}
