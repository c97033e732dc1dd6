/*
 * Builds and sends a repair request. onCreate clears the "home" folder on external storage, starts
 * an asynchronous fetch of repair projects, and fills in the contact name and phone from
 * SpManager. The user picks a category and a project from popup windows. Up to three photos can be
 * added by camera or gallery; each is scaled, saved as a JPEG into the home folder, and shown as a
 * thumbnail with a delete button. On submit, judgeEdit checks the fields, submitData uploads every
 * file in the home folder, and post sends the form with the image names gathered in builder and
 * the project code from judgeRepairtype.
 */
package com.calnonor.intelligent.communit;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
 * Every clickable view, including the views inside the three popups, uses this activity as its
 * listener, so onClick tells them apart by view id.
 */
public class SubmitRepairActivity extends BaseActivity implements OnClickListener {
	private SpManager spManager;
	private Button btnSubmit;
	private EditText etDescription;
	private ImageButton ibCamera;
	private LinearLayout llPhoto;
	private TextView tvContact, tvPhonenum, tvCategory, tvProject, tvPersonal,
			tvPublic, tvLight, tvHouse, tvElevator, tvWater,
			tvOther, projectCancle;
	private Button categoryCancle;
	private String  folderPath;
	private File demoFile;
	private PopupWindow popupWindowCategory, popupWindowProject;
	protected Toast toast;
	// 请求码
	private static final int IMAGE_CROP = 3;
	/**
	 * These request codes come back in onActivityResult, which uses them to choose between the
	 * camera branch and the gallery branch.
	 */
	private static final int IMAGE_FROM_CAMERA = 1;
	private File file, cachePath;
	/**
	 * Set by openCamera and read back in onActivityResult, so it must still hold the same name
	 * when the camera returns.
	 */
	private String url;// 拍照图片的文件名
	/**
	 * Raised by setImageParams for each thumbnail and lowered only after a successful delete;
	 * onClick refuses to open the photo popup once it reaches 3.
	 */
	private int countImage = 0;// 图片的个数
	private PopupWindow cameraWindow;
	private List<Bitmap> imageList;
	private List<File> fileList;
	private File[] listFiles;
	/**
	 * Display texts of the five repair projects, copied from the maps below by requestServer and
	 * shown in the project popup.
	 */
	private String des,otherFacility,lightFacility,houseFacility,elevatorFacility,waterFacility;
	private CustomProgressDialog alertView;
	/**
	 * The five entries returned by the server, taken by position 0 to 4. Each holds a
	 * baseinfo_text and a baseinfo_code. They stay null until requestServer succeeds.
	 */
	private Map<String,String> lightMap,houseMap,elevatorMap,waterMap,otherMap;
	/**
	 * Prefix cut from each file name returned by the upload, so that only the remainder is sent in
	 * imgurl.
	 */
	private static final String replaceURL="http://203.0.113.10:8080/HomeService/uploadFiles/";
	/**
	 * Collects the uploaded file names joined by "==". submitData empties it before each submit,
	 * and post reads it.
	 */
	private StringBuilder builder =new StringBuilder();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_repair);

		spManager = SpManager.getInstance(getApplicationContext());
		// saveBitmap writes photos into this folder, and submitData uploads whatever it contains.
		// Deleting it here keeps files from an earlier visit out of this submission. The boolean
		// result is ignored.
		folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + "home";

		demoFile = new File(folderPath);
		deleteFolder(demoFile);
		
		showLeftButton();
		setTitleName("报修");
      // The request is asynchronous, so the maps may still be null while the rest of onCreate
      // runs. The project popup is guarded against that in onClick.
      requestServer();
		// 获取Textview.
		tvContact = (TextView) findViewById(R.id.tv_contact);
		tvPhonenum = (TextView) findViewById(R.id.tv_phonenum);
		llPhoto = (LinearLayout) findViewById(R.id.ll_photo);
		// 给姓名和联系电话赋默认值
		tvContact.setText(spManager.getOwnerName());
		// The stored user name serves as the phone number, and judgeEdit later requires it to be
		// exactly 11 characters.
		tvPhonenum.setText(spManager.getUserName());

		LinearLayout llCategory = (LinearLayout) findViewById(R.id.ll_category);
		LinearLayout llProject = (LinearLayout) findViewById(R.id.ll_project);
		ibCamera = (ImageButton) findViewById(R.id.ib_camera);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		etDescription = (EditText) findViewById(R.id.et_description);
		tvCategory = (TextView) findViewById(R.id.tv_category);
		tvProject = (TextView) findViewById(R.id.tv_project);

		btnSubmit.setOnClickListener(this);
		ibCamera.setOnClickListener(this);
		llCategory.setOnClickListener(this);
		llProject.setOnClickListener(this);

	}
   /*
    * 请求网络拿到报修类型
    */
	private void requestServer() {
		
		// The request carries only the business code for repair types, with no extra parameters.
		List<NameValuePair> params= Parameters.getRequsetJson(NetConstants.BizCode_GetRepairTypes, null);
    new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(this,true){
    	@Override
    	protected void onSuccessed(ResultData resultData) {
    		super.onSuccessed(resultData);
    		// Reads list entries 0 to 4 by position, so a successful result with fewer than five
    		// entries throws at get. Each entry's baseinfo_text becomes the label of one project
    		// row.
    		if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
    			lightMap = resultData.getResultData().get(0);
    			lightFacility = lightMap.get("baseinfo_text");
    			houseMap = resultData.getResultData().get(1);
    			houseFacility=houseMap.get("baseinfo_text");
    			elevatorMap = resultData.getResultData().get(2);
    			elevatorFacility=elevatorMap.get("baseinfo_text");
    			waterMap = resultData.getResultData().get(3);
    			waterFacility=waterMap.get("baseinfo_text");
    			otherMap = resultData.getResultData().get(4);
    			otherFacility=otherMap.get("baseinfo_text") ;
			}
    	}
    	@Override
    	protected void onFailed(String resultCode, String msg) {
    		super.onFailed(resultCode, msg);
    	}
    });
    		
	}
	
	// 监听事件

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_camera:
			// Counts thumbnails on screen rather than files in the folder; at three, the photo
			// popup is replaced by a toast.
			if (countImage == 3) {
				toast = Toast.makeText(getApplicationContext(), "只能添加三张图片",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				showCameraPop();
			}

			break;
		case R.id.btn_submit:
			if (judgeEdit()) {
				submitData();

			}
			break;
		case R.id.ll_category:
			showCategoryPop();
			break;
		case R.id.ll_project:
			if (lightMap != null) {// 报修项目(5010)未取到时不弹出
				showProjectPop();
			}
			break;
		case R.id.tv_personal:
			popupWindowCategory.dismiss();
			// post turns this exact text into types "0"; any other category text gives "1".
			tvCategory.setText("个人报修");
			break;
		case R.id.tv_public:
			popupWindowCategory.dismiss();
			tvCategory.setText("公共报修");
			break;
		case R.id.category_cancle:
			popupWindowCategory.dismiss();
			break;
		case R.id.camera:
			// The picker is launched first and the popup is dismissed afterwards; the chosen
			// picture arrives later in onActivityResult.
			openCamera();
			cameraWindow.dismiss();
			break;
		case R.id.album:
			openAlbum();
			cameraWindow.dismiss();
			break;
		case R.id.image_cancle:
			cameraWindow.dismiss();
			break;
		case R.id.tv_light:
			popupWindowProject.dismiss();
			// Shows the server text, not the code. post converts the text back to a code through
			// judgeRepairtype.
			tvProject.setText(lightMap.get("baseinfo_text"));
			break;
		case R.id.tv_house:
			popupWindowProject.dismiss();
			tvProject.setText(houseMap.get("baseinfo_text"));
			break;
		case R.id.tv_elevator:
			popupWindowProject.dismiss();
			tvProject.setText(elevatorMap.get("baseinfo_text"));
			break;
		case R.id.tv_water:
			popupWindowProject.dismiss();
			tvProject.setText(waterMap.get("baseinfo_text"));
			break;
		case R.id.tv_other:
			popupWindowProject.dismiss();
			tvProject.setText(otherMap.get("baseinfo_text"));
			break;
		case R.id.project_cancle:
			popupWindowProject.dismiss();
			break;
		default:
			break;
		}
	}

     /**
      * Checks the fields in a fixed order and shows a toast for the first one that fails. It
      * returns true only when every check passes. For example, a 10-character phone number passes
      * the empty check but fails the length check.
      */
     private boolean judgeEdit(){
    	 boolean ifTrue = false;
    	 if (tvCategory.getText().toString().isEmpty()) {
				toast = Toast.makeText(SubmitRepairActivity.this, "请选择报修类型",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			} else if (tvProject.getText().toString().isEmpty()) {
				toast = Toast.makeText(SubmitRepairActivity.this, "请选择报修项目",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			} else if (etDescription.getText().toString().isEmpty()) {
				toast = Toast.makeText(SubmitRepairActivity.this, "报修内容不能为空",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			
			} else if (tvContact.getText().toString().isEmpty()) {
				toast = Toast.makeText(SubmitRepairActivity.this, "联系人不能为空",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			} else if (tvPhonenum.getText().toString().isEmpty()) {
				toast = Toast.makeText(SubmitRepairActivity.this, "电话号码不能为空",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			
			} else if (tvPhonenum.getText().toString().length() != 11) {
				toast = Toast.makeText(SubmitRepairActivity.this, "电话号码格式错误",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			}else {
				ifTrue = true;
			}
    	 return ifTrue;
     }
	// 照相
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定照片保存路径（SD卡）
		url = "req" + System.currentTimeMillis() + ".jpg";
		Uri imageUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), url));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, IMAGE_FROM_CAMERA);
	}

	// 打开图库.
	private void openAlbum() {

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(i, IMAGE_CROP);
	}

	// 添加图片提示框
	private void showCameraPop() {
		LayoutInflater inlater = (LayoutInflater) SubmitRepairActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View pop = inlater.inflate(R.layout.imagepop, null);
		// 第一个参数为显示的View， 第二三为View的长和宽
		cameraWindow = new PopupWindow(pop, WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
		cameraWindow.setAnimationStyle(R.style.fastpopupAnimation);

		Button camera = (Button) pop.findViewById(R.id.camera);
		Button album = (Button) pop.findViewById(R.id.album);
		Button imagecancle = (Button) pop.findViewById(R.id.image_cancle);
		camera.setOnClickListener(this);
		album.setOnClickListener(this);
		imagecancle.setOnClickListener(this);

		// The anchor view only supplies a window; the popup is placed in the screen centre with no
		// offset.
		cameraWindow.showAtLocation(camera, Gravity.CENTER, 0, 0);

	}

	// 显示报修项目
	private void showProjectPop() {
		LayoutInflater inlater = (LayoutInflater) SubmitRepairActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View PopProject = inlater.inflate(R.layout.projectpop, null);

		// A new popup is built on each open. The field keeps the latest one so that the project
		// cases in onClick dismiss the window that is showing.
		popupWindowProject = new PopupWindow(PopProject,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT,true);
		popupWindowProject.setAnimationStyle(R.style.fastpopupAnimation);
		// 显示的位置为:屏幕的宽度的一半-弹出框的宽度的一半，屏幕的高度的一半-弹出框的高度的一半
		tvLight = (TextView) PopProject.findViewById(R.id.tv_light);
		tvHouse = (TextView) PopProject.findViewById(R.id.tv_house);
		tvElevator = (TextView) PopProject.findViewById(R.id.tv_elevator);
		tvWater = (TextView) PopProject.findViewById(R.id.tv_water);
		tvOther = (TextView) PopProject.findViewById(R.id.tv_other);
		projectCancle = (TextView) PopProject.findViewById(R.id.project_cancle);
         // The texts come from requestServer. onClick opens this popup only after lightMap is set,
         // which happens in the same callback as these fields.
         tvLight.setText(lightFacility);
         tvHouse.setText(houseFacility);
         tvElevator.setText(elevatorFacility);
         tvWater.setText(waterFacility);
         tvOther.setText(otherFacility);
         
		tvLight.setOnClickListener(this);
		tvHouse.setOnClickListener(this);
		tvElevator.setOnClickListener(this);
		tvWater.setOnClickListener(this);
		tvOther.setOnClickListener(this);
		projectCancle.setOnClickListener(this);
		popupWindowProject.showAtLocation(tvLight, Gravity.CENTER, 0, 0);

	}

	// 显示报修类型
	private void showCategoryPop() {
		LayoutInflater inlater = (LayoutInflater) SubmitRepairActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View PopCategory = inlater.inflate(R.layout.categorypop, null);

		// Rebuilt on each open, like the project popup. The personal and public rows only set
		// tvCategory, which post maps to the types code.
		popupWindowCategory = new PopupWindow(PopCategory,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT,true);
		popupWindowCategory.setAnimationStyle(R.style.fastpopupAnimation);
		// 显示的位置为:屏幕的宽度的一半-弹出框的宽度的一半，屏幕的高度的一半-弹出框的高度的一半
		tvPersonal = (TextView) PopCategory.findViewById(R.id.tv_personal);
		tvPublic = (TextView) PopCategory.findViewById(R.id.tv_public);
		categoryCancle = (Button) PopCategory
				.findViewById(R.id.category_cancle);

		tvPersonal.setOnClickListener(this);
		tvPublic.setOnClickListener(this);
		categoryCancle.setOnClickListener(this);
		popupWindowCategory.showAtLocation(tvPersonal, Gravity.CENTER, 0, 0);

	}

	// 获取返回结果.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera branch decodes the file named by url and scales it with 640.0F as the target.
		// The gallery branch resolves a file path and scales to half the screen height. Both save
		// the result with saveBitmap and add a thumbnail through setImageParams.
		Bitmap bmp;
		if (requestCode == IMAGE_FROM_CAMERA) {
			if (resultCode == RESULT_OK) {
				// The path is rebuilt from the same external storage root and url that openCamera
				// used for EXTRA_OUTPUT.
				bmp = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/" + url);
				byte[] byteArray = BitmapScale.readBitmap(bmp);// 这句工厂方法
																// 把bitMap变成byteArray
				bmp = BitmapScale.scaleImage(byteArray, 640.0F);// 动态缩小图片
				File  file = saveBitmap(bmp);
				ImageView mImageView = new ImageView(getApplicationContext());
				ImageView imButton = new ImageView(getApplicationContext());
				setImageParams(getApplicationContext(), mImageView, bmp,
						imButton, file);
			} else {
				toast = Toast.makeText(getApplicationContext(), "拍照失败",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			if (resultCode == RESULT_OK && requestCode == IMAGE_CROP) {
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					if (uri != null) {
						// getRealPathFromURI falls back to the uri's own path, which may not name
						// a readable file. Decoding it can therefore give null, which the check
						// below catches.
						String filePath = getRealPathFromURI(uri);
						bmp = BitmapFactory.decodeFile(filePath);
						byte[] byteArray = BitmapScale.readBitmap(bmp);// 这句工厂方法 把bitMap变成byteArray
						bmp = BitmapScale.scaleImage(byteArray, MyApplication.screenHeight/2);// 动态缩小图片
						if (bmp == null) {// 没有可读的文件路径(如文档提供者的uri)
							toast = Toast.makeText(getApplicationContext(),
									"获取图片失败", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}
						File file = saveBitmap(bmp);
						ImageView mImageView = new ImageView(
								getApplicationContext());
						ImageView imButton = new ImageView(
								getApplicationContext());
						setImageParams(getApplicationContext(), mImageView, bmp,
								imButton, file);
					} else {

						toast = Toast.makeText(getApplicationContext(),
								"获取图片失败", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					}
				}
			}
		}

	}

	// 由图片uri获取文件路径
	public String getRealPathFromURI(Uri contentUri) {
		// Asks the MediaStore for the DATA column of the uri. Any exception falls back to
		// contentUri.getPath(), including a null cursor, a missing column, or an empty cursor
		// where getString fails after moveToFirst.
		String res = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);

		} catch (Exception e) {
			
			res = contentUri.getPath();
		}
		return res;

	}

	// 添加布局加图片
	public void setImageParams(Context context, ImageView ivImage,
			Bitmap bitmap, final ImageView imButton, final File file) {
		// Each thumbnail is a RelativeLayout cell a quarter of the screen wide and square,
		// appended to llPhoto. The image fills the cell, and a delete button one sixteenth of the
		// screen wide sits in the top right corner. With screenWidth 1080, the cell is 270 px and
		// the button is 67 px, because 1080/16 is truncated by integer division.
		System.out.println("=======setImageParams=========");
		LayoutParams params = new LayoutParams(MyApplication.screenWidth/4,
				MyApplication.screenWidth/4);
		final RelativeLayout layout = new RelativeLayout(context);
		
		llPhoto.addView(layout, params);
		ivImage.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		ivImage.setPadding(20, 20, 20, 20);// 设置一下内边距. 不然无法显示删除按钮
		ivImage.setImageBitmap(bitmap);
		ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
		layout.addView(ivImage);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				MyApplication.screenWidth/16, MyApplication.screenWidth/16);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.setMargins(10, 10, 10, 10);
		imButton.setLayoutParams(layoutParams);
		imButton.setBackgroundResource(R.drawable.deletephot);

		layout.addView(imButton);
		// The saved file is deleted first, and only when that succeeds are the cell and the count
		// removed. This keeps the folder contents, which submitData uploads, in step with the
		// thumbnails shown.
		imButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 删除图片.

				if (FileManager.deleteFile(file)) {
					llPhoto.removeView(layout);
					countImage--;
					
				} else {

					toast = Toast.makeText(getApplicationContext(), "删除失败",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}

			}
		});
		// The count is raised for each thumbnail added, and onClick compares it against 3.
		countImage++;
		System.out.println(countImage+"countimager");
	}

	// 删除文件夹中的图片以及文件夹
	/*
	 * 删除指定文件夹下所有文件以及该文件夹
	 * 
	 * @param folder 文件夹
	 */
	public boolean deleteFolder(File folder) {
		// If list() gives null or no entries, the folder itself is deleted and the result is that
		// delete. The same holds when the path is missing or is a plain file. Otherwise each child
		// file or subfolder is removed, recursively for subfolders, and the loop stops at the
		// first failure. For example, two files that both delete give true. The final delete of
		// the folder is attempted but its result does not change flag. When home does not exist
		// yet, this returns false.
		boolean flag = false;
		try {
			String[] childs = folder.list();
			// 文件
			if (childs == null || childs.length <= 0) {
				if (folder.delete()) {
					flag = true;
				}
			}

			// 文件夹
			else {
				for (int i = 0; i < childs.length; i++) {
					String childName = childs[i];
					String childPath = folder.getPath() + File.separator
							+ childName;
					File filePath = new File(childPath);
					if (filePath.exists() && filePath.isFile()) {
						if (filePath.delete()) {
							flag = true;
						} else {
							flag = false;
							break;
						}
					} else if (filePath.exists() && filePath.isDirectory()) {
						if (deleteFolder(filePath)) {
							flag = true;
						} else {
							flag = false;
							break;
						}
					}

				}
				folder.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				flag = false;
			} catch (Exception e2) {
			}
		}
		return flag;
	}

	// 提交数据
	private void submitData() {
		// The dialog is created once per submit. Each callback of post dismisses it and sets it to
		// null, so a later submit creates a new one.
		if (alertView == null) {
			alertView = CustomProgressDialog.createDialog(this);
		}
		alertView.show();
		builder.setLength(0);// 重新提交时不带上次的图片名
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		String folderPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + "home";
		File file = new File(folderPath);
		// Uploads every file now in the home folder, not a list kept by the activity. Files are
		// named userimage1 to userimageN in listFiles order.
		listFiles = file.listFiles();
        
		// With no photos, the form is sent at once with an empty imgurl.
		if (listFiles == null||listFiles.length==0) {
			post();
		}
		else {
			System.out.println(listFiles.length+"=======listFiles.length============");
			for (int i = 0; i < listFiles.length; i++) {
				File fil =listFiles[i];
				params.addBodyParameter("userimage"+(i+1), fil);
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/HomeService/uploadFile.html",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							System.out.println("arg0.result;=================="+arg0.result);
							try {
								JSONArray jsonArray = new JSONObject(arg0.result).getJSONArray("data");
								// Each returned filename has the replaceURL prefix removed and is
								// joined with "==" but not after the last one. For example, two
								// files a.jpg and b.jpg give "a.jpg==b.jpg".
								for(int i=0;i<jsonArray.length();i++){
									String url = jsonArray.getJSONObject(i).getString("filename")
											.replace(replaceURL, "");
									if (i == jsonArray.length()-1) 
										builder.append(
												url);
									else
										builder.append(
												url+"==");
								}
								
								post();
								
							} catch (JSONException e) {
								
								post();
								e.printStackTrace();
							}
							
						
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							System.out.println("提交失败======================");
							// An upload failure discards any names and sends the form without
							// images.
							builder=new StringBuilder();
							post();
						}

					});

		}
     
	}
  /*
   * 提交数据
   */
	private void post(){
		// Gathers the form fields into a map, which Parameters wraps with the commit business code
		// before it is sent.
		Map<String, String> submitMap = new HashMap<String, String>();
		submitMap.put("userName", spManager.getUserName());
		String repairType = tvProject.getText().toString();
		// Gives null when the project text matches none of the five maps, and that null is put
		// into repairType.
		String repairCode =judgeRepairtype(repairType);
		submitMap.put("repairType", repairCode);
		String types;
		if ("个人报修".equals(tvCategory.getText().toString())) {
			types = "0";
		} else {
			types = "1";
		}
		submitMap.put("types", types);
		String content = etDescription.getText().toString();
		submitMap.put("content", content);
		submitMap.put("imgurl", builder.toString());
		System.out.println(builder.toString()+"builder 图片的url============================");
		String contactName = tvContact.getText().toString();
		submitMap.put("contactName", contactName);
		String contactTel = tvPhonenum.getText().toString();
		submitMap.put("contactTel", contactTel);

		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_CommitRepair,
				submitMap);
		// The three callbacks each dismiss the progress dialog, so it closes whether the server
		// accepts, rejects, or cannot be reached.
		new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null,
				new PropertyHttpCallback(this, true) {
					@Override
					protected void onSuccessed(ResultData resultData) {
						super.onSuccessed(resultData);
						if (alertView != null) {
							alertView.dismiss();
							alertView = null;
						}

						// Only the success code shows the toast and closes the activity. Any other
						// code leaves the form open so the user can resubmit.
						if (NetConstants.ResultCode_Successed.equals(resultData.getResultCode())) {
							toast = Toast.makeText(getApplicationContext(),
									"提交成功", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							System.out.println("resultData.getResultCode()============"+resultData.getResultCode());

							finish();

						}
					}

					@Override
					protected void onFailed(String resultCode, String msg) {
						super.onFailed(resultCode, msg);
						if (alertView != null) {
							alertView.dismiss();
							alertView = null;
						}

					}

					@Override
					public void onFailure(String err) {
						super.onFailure(err);
						if (alertView != null) {
							alertView.dismiss();
							alertView = null;
						}
					}

				});
		
	
	}
	/*
	 * 判断报修类型
	 */
	private String judgeRepairtype(String repairType){
		// Compares the text with each map's baseinfo_text in turn, so if two entries share a text,
		// the later one's code wins. It dereferences all five maps, which are set together in
		// requestServer before the project popup can fill tvProject.
		String repairCode=null;
		if (repairType.equals(lightMap.get("baseinfo_text"))) {
			repairCode = (lightMap.get("baseinfo_code"));
		}
		if (repairType.equals(houseMap.get("baseinfo_text"))) {
			repairCode = (houseMap.get("baseinfo_code"));
		}
		if (repairType.equals(elevatorMap.get("baseinfo_text"))) {
			repairCode = (elevatorMap.get("baseinfo_code"));
		}
		if (repairType.equals(waterMap.get("baseinfo_text"))) {
			repairCode = (waterMap.get("baseinfo_code"));
		}
		if (repairType.equals(otherMap.get("baseinfo_text"))) {
			repairCode = (otherMap.get("baseinfo_code"));
		}
		return repairCode;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 保存图片.
	public File saveBitmap(Bitmap bitmap) {
		// Writes only when external storage is mounted; otherwise it returns null. It recreates
		// the home folder if needed and resets folderPath and demoFile. The file is named "r" plus
		// the current time and compressed as JPEG at quality 90, so every saved photo lands in the
		// folder that submitData uploads.
		String path = null;
		File myCaptureFile = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			folderPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + "home";
			demoFile = new File(folderPath);
			if (!demoFile.exists()) {
				demoFile.mkdir();
			}
			String pathUri = "r" + System.currentTimeMillis() + ".jpg";
			path = demoFile + "/" + pathUri;
			myCaptureFile = new File(path);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(myCaptureFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
						fileOutputStream);
				System.out.println(myCaptureFile+"保存成功======================================");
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
		return myCaptureFile;
	}

}
