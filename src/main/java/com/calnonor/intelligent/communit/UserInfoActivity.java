/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex and phone number, all read
 * from the SpManager preferences. The avatar comes from one cached JPEG on external storage. When
 * that file is missing, it is fetched on a worker thread and handed back through the Handler.
 * Clicks on the rows open popups or other activities, and their results come back through
 * onActivityResult. There a new avatar is scaled, cached by saveBitmap and uploaded by commitImg.
 * commitImg must run after saveBitmap, because it uploads whatever file is in the cache folder.
 * Its response stores the server filename that commitUserInfo later sends with the other fields.
 */
package com.calnonor.intelligent.communit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calnonor.intelligent.communit.myview.CircleImageView;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.requestbean.UserInfoRequestBean;
import com.calnonor.intelligent.communit.utils.BitmapScale;
import com.calnonor.intelligent.communit.utils.LocalCacheUtils;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.ViewUtils;
import com.calnonor.intelliproperty.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private PopupWindow popupWindowImage;
	private PopupWindow popupWindowSex;

	private Button cameraButton;
	private Button albumButton;
	private Button imageCancel;

	private TextView tvMale;
	private TextView tvFemale;
	private Button sexCancel;

	/**
	 * MIME filter for the album picker, so the chooser offers any image type.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes that let onActivityResult tell a camera result from an album result; they must
	 * differ from each other and from NICKNAME_REQUEST_CODE.
	 */
	private static final int IMAGE_FROM_CAMERA = 10;
	private static final int IMAGE_FROM_ALBUM = 20;
	private CircleImageView ivImage;
	/**
	 * Holds the most recent scaled avatar; the upload callback in commitImg reads it later to fill
	 * the local cache, so it must stay assigned until that response arrives.
	 */
	private Bitmap bitmap; // 图片的获取
	private TextView tvNickname;
	private static final int NICKNAME_REQUEST_CODE = 1;
	private SpManager spManager;
	private Toast toast;
	private String path;
	private TextView tvSex;
	/**
	 * Message code the background download thread uses to ask the Handler to show the fetched
	 * avatar.
	 */
	private static final int MEG_WHAT = 50;
	/**
	 * The handler is built when the activity object is built, which happens on the main thread, so
	 * handleMessage runs on the UI thread where ivImage may be touched.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MEG_WHAT:
				Bitmap bitmap = (Bitmap) msg.obj;
				ivImage.setImageBitmap(bitmap);
			}
		};
	};
	/**
	 * Set by commitImg to the first file found in the cache folder; it is the file sent in the
	 * upload.
	 */
	private File fil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);

		spManager = SpManager.getInstance(UserInfoActivity.this);
		TextView titletv = (TextView) findViewById(R.id.titleTv);
		titletv.setText(R.string.userInfo);
		ImageButton ibConfirm = (ImageButton)findViewById(R.id.ib_confirm);
		ibConfirm.setVisibility(View.VISIBLE);
		showLeftButton();
		
		//首先判断本地是否已有图片可以显示
		ivImage = (CircleImageView) findViewById(R.id.iv_image);		
		// Same folder and file name that saveBitmap writes to, so a file from an earlier session
		// is picked up here without any network call.
		String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/userinfo";
		String path = folderPath + "/use.jpg";
		File file = new File(path);
		if(file.exists()){
			Bitmap bit = BitmapFactory.decodeFile(folderPath + "/use.jpg");
			ivImage.setImageBitmap(bit);
		}else {
			//本地没有图片，从网络获取并缓存
			new Thread(new Runnable() {
				@Override
				public void run() {
					String filename = spManager.getImageFilename();
					Bitmap bitmap = ViewUtils.getHttpBitmap(filename);
					if(bitmap!=null){
						Message message = new Message();
						message.obj = bitmap;
						message.what = MEG_WHAT;
						// The avatar is written to disk before the message is posted, so the next
						// onCreate finds the file and skips the download.
						saveBitmap(bitmap);
						handler.sendMessage(message);
						}
					}
			}).start();
		}
		
		String sex = spManager.getSex();//获取当前用户性别
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvSex.setText(sex);

		RelativeLayout rlImage = (RelativeLayout) findViewById(R.id.rl_image);
		RelativeLayout rlNick = (RelativeLayout) findViewById(R.id.rl_nick);
		RelativeLayout rlSex = (RelativeLayout) findViewById(R.id.rl_sex);
		Button btnExit = (Button) findViewById(R.id.btn_exit);
		tvNickname = (TextView)findViewById(R.id.tv_nickname);
		String nickName = spManager.getNickName();
		// A nickname stored as the literal text "null" counts as unset, and the phone number or
		// user name is shown in its place.
		if(spManager.getNickName().equals("null")){
			tvNickname.setText(spManager.getUserName());
		}else {
			tvNickname.setText(nickName);
		}
		
		TextView PhoneNum = (TextView) findViewById(R.id.tv_user_phonenum);
		String userName = spManager.getUserName();
		PhoneNum.setText(userName);

		rlImage.setOnClickListener(this);
		rlNick.setOnClickListener(this);
		rlSex.setOnClickListener(this);
		ibConfirm.setOnClickListener(this);
		btnExit.setOnClickListener(this);
	}

	/**
	 * 递归删除文件夹
	 * @param folder 文件夹
	 * @return 是否删除成功
	 */
	public static boolean deleteFolder(File folder) {
		// Stays false unless at least one delete succeeds. A folder that does not exist lists as
		// null, its delete fails, and the result is false.
		boolean result = false;
		try {
			String childs[] = folder.list();
			// Worked case: a folder holding only use.jpg lists ["use.jpg"], so that file is
			// deleted and result becomes true. The folder itself is then deleted after the loop.
			if (childs == null || childs.length <= 0) {
				if (folder.delete()) {
					result = true;
				}
			} else {
				for (String child : childs) {
					String childPath = folder.getPath() + File.separator + child;
					File filePath = new File(childPath);
					if (filePath.exists() && filePath.isFile()) {
						if (filePath.delete()) {
							result = true;
						} else {
							result = false;
							break;
						}
					} else if (filePath.exists() && filePath.isDirectory()) {
						// Subfolders are emptied recursively. The first child that fails stops the
						// loop and makes the whole call return false.
						if (deleteFolder(filePath)) {
							result = true;
						} else {
							result = false;
							break;
						}
					}
				}
				// The parent is removed only after its children; deleting a non-empty folder would
				// fail.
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
		// One listener serves the activity's rows and both popups; popup ids such as camera or
		// tv_male can only arrive while that popup's view is inflated and showing.
		switch (v.getId()) {
		case R.id.rl_image:
			startImagePop();
			break;
		case R.id.rl_nick:
			Intent intent = new Intent(this, ModifyActivity.class);
			startActivityForResult(intent, NICKNAME_REQUEST_CODE);
			break;
		case R.id.rl_sex:
			startSexPop();
			break;
		case R.id.btn_exit:
			logout();
			break;
		case R.id.ib_confirm:
			commitUserInfo();
			break;
		case R.id.camera:
			opencamera();
			break;
		case R.id.album:
			openAlbum();
			break;
		case R.id.image_cancle:
			popupWindowImage.dismiss();
			break;
		case R.id.tv_male:
			tvSex.setText(tvMale.getText());
			spManager.setSex((String) tvMale.getText());
			popupWindowSex.dismiss();
			break;
		case R.id.tv_female:
			tvSex.setText(tvFemale.getText());
			spManager.setSex((String) tvFemale.getText());
			popupWindowSex.dismiss();
			break;
		case R.id.sex_cancle:
			popupWindowSex.dismiss();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Sends the profile as stored in preferences, not as shown on screen, so the avatar filename
	 * is the one saved by a successful commitImg.
	 */
	private void commitUserInfo() {
		final String userId = spManager.getUserId();
		String nickName = spManager.getNickName();
		String sex = spManager.getSex();
		String userimg = spManager.getImageFilename();
		System.out.println(userimg+"oooooooooo图片得uri----------------------------------------");
		UserInfoRequestBean userInfoRequestBean = new UserInfoRequestBean();
		userInfoRequestBean.bizCode = NetConstants.BizCode_UserInfoUpate;
		UserInfoRequestBean.infoData data = new UserInfoRequestBean().new infoData();
		data.nickname = nickName;
		data.sex = sex;
		data.userid = userId;
		data.userimg = userimg;
		userInfoRequestBean.data = data;
		String infoJson = new Gson().toJson(userInfoRequestBean);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The whole Gson-serialized bean goes as one form field named userData, with the business
		// code telling the server which operation to run.
		params.addBodyParameter("userData", infoJson);
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/HomeService/dataService.html", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				toast = Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				toast = Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				System.out.println(responseInfo.result+"111111111111111");
			}
		});
	}

	/**
	 * Clears every stored account field and login flag, then closes the screen; the cached avatar
	 * file on external storage is left in place.
	 */
	private void logout() {
		spManager.setArea("");
		spManager.setBindingHouse(false);
		spManager.setBuildnum("");
		spManager.setCoin("");
		spManager.setHomenum("");
		spManager.setLogin(false);
		spManager.setNickName("");
		spManager.setOwnerPhone("");
		spManager.setParkingNum("");
		spManager.setRoomId("");
		spManager.setSex("");
		spManager.setUserId("");
		spManager.setImageFilename("");
		spManager.setUserName("");
		spManager.setPassword("");
		finish();
	}

	private void openAlbum() {
		// GET_CONTENT with CATEGORY_OPENABLE asks for a picker whose result can be opened as a
		// stream; the returned Uri is resolved later by getRealPathFromURI.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(IMAGE_UNSPECIFIED);
		startActivityForResult(intent, IMAGE_FROM_ALBUM);
		popupWindowImage.dismiss();
	}

	private void opencamera() {
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full photo to icon.jpg at the storage root,
		// which is the exact path onActivityResult decodes.
		Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				"icon.jpg"));
		camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(camera, IMAGE_FROM_CAMERA);
		popupWindowImage.dismiss();
	}

	private void startSexPop() {
		// The popup is inflated again on every open, so the tvMale, tvFemale and sexCancel fields
		// always point at the views currently showing.
		@SuppressLint("InflateParams") View popupSex = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.sexpop, null);
		// Passing true makes the popup focusable, so it takes touches and the Back key until it is
		// dismissed.
		popupWindowSex = new PopupWindow(popupSex, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				true);
		popupWindowSex.setAnimationStyle(R.style.fastpopupAnimation);

		tvMale = (TextView) popupSex.findViewById(R.id.tv_male);
		tvFemale = (TextView) popupSex.findViewById(R.id.tv_female);
		sexCancel = (Button) popupSex.findViewById(R.id.sex_cancle);

		tvMale.setOnClickListener(this);
		tvFemale.setOnClickListener(this);
		sexCancel.setOnClickListener(this);

		// The anchor view only supplies a window token; with CENTER gravity and zero offsets, the
		// full-screen popup covers the activity.
		popupWindowSex.showAtLocation(tvMale, Gravity.CENTER, 0, 0);
	}

	private void startImagePop() {
		@SuppressLint("InflateParams") View popupImage = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.imagepop, null);
		popupWindowImage = new PopupWindow(popupImage, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindowImage.setAnimationStyle(R.style.fastpopupAnimation);

		cameraButton = (Button) popupImage.findViewById(R.id.camera);
		albumButton = (Button) popupImage.findViewById(R.id.album);
		imageCancel = (Button) popupImage.findViewById(R.id.image_cancle);

		cameraButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		imageCancel.setOnClickListener(this);

		popupWindowImage.showAtLocation(cameraButton, Gravity.CENTER, 0, 0);
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The nickname is only shown here; it is not written to preferences in this method.
		if (requestCode == NICKNAME_REQUEST_CODE && resultCode == ModifyActivity.RESULT_CODE) {
			String nickname = data.getStringExtra("nickname");
			System.out.println("name名称的获取=========.."+nickname);
			tvNickname.setText(nickname);
		}
		
		if (requestCode == IMAGE_FROM_CAMERA) {
			if (resultCode == RESULT_OK) {
				// Reads back the file the camera wrote through EXTRA_OUTPUT; the result Intent
				// carries no data in this path.
				bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
						+ "/icon.jpg");
				// Camera photos are passed a fixed size of 640, while album images below are
				// passed half the screen height.
				bitmap = BitmapScale.scaleImage(BitmapScale.readBitmap(bitmap), 640f);
				saveBitmap(bitmap);//本地缓存图片
				ivImage.setImageBitmap(bitmap);
				commitImg();
			} else {
				toast = Toast.makeText(getApplicationContext(), "拍照失败", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if (requestCode == IMAGE_FROM_ALBUM) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					// Content Uris are turned into a file path so BitmapFactory can decode the
					// image straight from disk.
					String realPath = getRealPathFromURI(uri);
					bitmap = BitmapFactory.decodeFile(realPath);
					bitmap = BitmapScale.scaleImage(BitmapScale.readBitmap(bitmap),
							MyApplication.screenHeight / 2);
					saveBitmap(bitmap);//本地缓存图片
					ivImage.setImageBitmap(bitmap);
					// Upload starts only after saveBitmap, because commitImg sends whatever file
					// is in the cache folder.
					commitImg();
				} else {
					toast = Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}
	/**
	 * 根据Uri获取图片绝对路径
	 * 
	 * @param contentUri 图片的uri
	 */
	@SuppressWarnings("deprecation")
	public String getRealPathFromURI(Uri contentUri) {

		try {
			// Asks the media provider for only the DATA column, which holds the file path of the
			// image row.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			return contentUri.getPath();
		}
	}
	
	public static void saveBitmap(Bitmap bitmap){
		// Without mounted external storage nothing is written, and commitImg later finds no file
		// to upload.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			//清空旧的缓存文件夹后重新创建
			String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/userinfo";
			File demoFile = new File(folderPath);
			// The cache folder is wiped first so that only one avatar file exists; commitImg
			// relies on this when it takes the first entry.
			deleteFolder(demoFile);
			// The file is written only when the folder is absent after deleteFolder, so it always
			// lands in a freshly created folder.
			if(!demoFile.exists()){
				demoFile.mkdir();//创建文件夹
			String path = demoFile + "/use.jpg";
			File file = new File(path);
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				// JPEG at quality 90 keeps the cached avatar small; the return value of compress
				// is not checked.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
				System.out.println(file + "保存成功======================================");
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
	
	/** 
     * 上传图片
     */  
	@SuppressLint("ShowToast") 
    private void commitImg() {  
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams(); 
		String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/userinfo";
		File file = new File(folderPath);
		// listFiles returns null when the folder does not exist, which the guard below treats the
		// same as an empty folder.
		File[] files = file.listFiles();
		if (files == null || files.length == 0)
			return; // 没有外部存储或缓存失败，没有可上传的头像文件
		// Only the first entry is taken; saveBitmap leaves use.jpg as the single file, so that is
		// what gets uploaded.
		for(File f : files){
			fil = f;
			break;
		}
		System.out.println(fil.getName());
		// A File body parameter makes xUtils send a multipart request, with the image under the
		// field name userImage1.
		params.addBodyParameter("userImage1", fil);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/HomeService/uploadFile.html", params, 
                new RequestCallBack<String>() {  
  
            @Override  
            public void onFailure(HttpException arg0, String arg1) { 
            	System.out.println(arg1+"失败 --------");
            }

            @Override  
            public void onSuccess(ResponseInfo<String> arg0) { 
            	System.out.println(arg0.result+"成功--------");
            	try {
            		// Expected reply: an object with a "data" array whose first element carries
            		// filename, status and errorinfo.
            		JSONObject mJsonObject = new JSONObject(arg0.result);
            		// These values are discarded, but getString throws JSONException when a key is
            		// missing, so a reply without them skips storing the filename.
            		mJsonObject.getString("result");
            		JSONArray mJSONArray = mJsonObject.getJSONArray("data");
            		JSONObject fileInfo = (JSONObject) mJSONArray.get(0);
            		fileInfo.getString("errorinfo");
            		fileInfo.getString("status");
            		String filename = fileInfo.getString("filename");
            		
            		// Stores the server-side name that commitUserInfo sends as userimg and that
            		// onCreate downloads from when no local file exists.
            		spManager.setImageFilename(filename);
            		System.out.println("filename =====头像的uri======="+filename);
            		LocalCacheUtils localCacheUtils = new LocalCacheUtils();
            		// Caches the bitmap in memory under the server filename; it reads the bitmap
            		// field, which holds the image that was just uploaded.
            		localCacheUtils.setBitmapToLocal(filename, bitmap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }  
        });  
    }

	protected void successed() {
		toast = Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
