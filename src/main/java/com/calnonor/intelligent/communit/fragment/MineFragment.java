/*
 * Builds the "mine" tab: it shows the user's name and avatar, opens the order, coin, about,
 * agreement and scan screens, and runs a share panel and an in-app update. Settings come from
 * SpManager, and two posts to the data service refresh the coin balance and check the version. An
 * update goes through a confirm dialog, then a progress dialog, then a background
 * DownloadApkThread that writes the APK to external storage. Background threads never touch views;
 * they post to the shared handler, which updates the avatar and progress and starts the install.
 * The install runs only if the downloaded package's name and signatures match this app.
 */
package com.calnonor.intelligent.communit.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.BindingActivity;
import com.calnonor.intelligent.communit.CaptureActivity;
import com.calnonor.intelligent.communit.MyAboutActivity;
import com.calnonor.intelligent.communit.MyAgreementActivity;
import com.calnonor.intelligent.communit.MyApplication;
import com.calnonor.intelligent.communit.MyCleaningOrderActivity;
import com.calnonor.intelligent.communit.MyCoinRecordActivity;
import com.calnonor.intelligent.communit.MyShakeOrderActivity;
import com.calnonor.intelligent.communit.MyWashCarOrderActivity;
import com.calnonor.intelligent.communit.ProOrderListActivity;
import com.calnonor.intelligent.communit.UserInfoActivity;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.myview.CircleImageView;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.PkgTools;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.ViewUtils;
import com.calnonor.intelliproperty.R;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MineFragment extends Fragment implements OnClickListener {

    /**
     * The download messages use resource ids as their what codes, and the handler tells them apart
     * from this constant by value.
     */
    private static final int MSG_SETIMAGE = 1;
    private TextView userName;
    private Context context;
    private Dialog mDownloadDialog;
    /**
     * Set by the progress dialog's cancel button on the UI thread and read by the download loop
     * after each chunk; showDownloadDialog resets it before each download starts.
     */
    protected boolean cancelUpdate;
    /**
     * Written by the download thread and read by the handler; a message shows whatever value the
     * field holds when it is handled.
     */
    public int progress;
    /**
     * Filled in by DownloadApkThread; installApk rebuilds the file from these, so it depends on
     * the download having run first.
     */
    public String mSavePath, fileName;
    private ProgressBar progressBar;
    private SpManager sp;
    private TextView titleTV;
    /**
     * The version row kept by initUpdateDiaLog; the download thread reads its "url" entry, so that
     * dialog must run before showDownloadDialog.
     */
    private Map<String, String> dataMap;
    private CircleImageView ivImage;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SETIMAGE:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    ivImage.setImageBitmap(bitmap);

                    break;
                case R.id.msg_download:
                    // titleTV and progressBar exist only once showDownloadDialog has built them.
                    titleTV.setText("正在更新：" + progress + "%");
                    progressBar.setProgress(progress);

                    break;
                case R.id.msg_download_finish:
                    // Posted once, when the download thread reaches the end of the stream.
                    installApk();

                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every later method uses this context and sp, so they assume onCreateView has already
        // run.
        context = getActivity();
        sp = SpManager.getInstance(context);
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only stores the balance in preferences; nothing on this screen is redrawn from it here.
        requestCoins();
        // Shows the nickname if one is set, and the login name otherwise.
        if (TextUtils.isEmpty(sp.getNickName())) {
            userName.setText(sp.getUserName());
        } else {
            userName.setText(sp.getNickName());
        }
        // 本地有相同文件名的文件存在
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/userinfo";
        File file = new File(folderPath + "/use.jpg");
        // A cached avatar file is decoded on the main thread and skips the network; the fetch
        // below runs only when no cached copy exists.
        if (file.exists()) {
            System.out.println("exists    " + folderPath + "/use.jpg");
            Bitmap bit = BitmapFactory.decodeFile(folderPath + "/use.jpg");
            ivImage.setImageBitmap(bit);


        } else {
            // 本地没有文件名相同的文件存在，从网络加载头像
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Runs on a worker thread because it fetches over the network; the bitmap goes
                    // back through the handler because views must be changed on the main thread.
                    Bitmap bitmap = ViewUtils.getHttpBitmap(sp.getImageFilename());
                    System.out.println("getImageFilename: " + sp.getImageFilename());

                    // On a null bitmap nothing is cached or shown, and the avatar keeps its layout
                    // default.
                    if (bitmap != null) {
                        UserInfoActivity.saveBitmap(bitmap);
                        Message message = new Message();
                        message.obj = bitmap;
                        message.what = MSG_SETIMAGE;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }
    }

    private void requestCoins() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        // Business code "1110" with the user id forms the balance request.
        List<NameValuePair> params = Parameters.getRequsetJson("1110",
                map);
        NetManager nm = new NetManager();
        nm.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(getActivity(), false) {
            @Override
            protected void onSuccessed(ResultData resultData) {
                super.onSuccessed(resultData);
                // Only a success code stores a value, taken from the "coin" field of the first
                // result row; any other code and every failure leave the stored balance as it was.
                if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
                    sp.setCoin(resultData.getResultData().get(0).get("coin"));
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
     * Menu rows register this fragment as their listener, and onClick routes by view id; the scan
     * button and the profile row get their own listeners.
     */
    private void initViews(View rootView) {
        ((TextView) rootView.findViewById(R.id.mine_property)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.mine_carwash)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.mine_cleaning)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.mine_shake)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.mine_invite)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.mine_update)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.mine_about)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.mine_agreement)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.mine_coin)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.titleTv)).setText(R.string.tab_mine);
        userName = (TextView) rootView.findViewById(R.id.username_tv);
        ImageButton ibScan = (ImageButton) rootView.findViewById(R.id.ib_scan);
        ibScan.setVisibility(View.VISIBLE);
        ibScan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到扫码界面
                context.startActivity(new Intent(context, CaptureActivity.class));

            }
        });
        LinearLayout ll_userinfo = (LinearLayout) rootView.findViewById(R.id.userinfo_ll);
        ivImage = (CircleImageView) rootView.findViewById(R.id.avatar_iv);
        ll_userinfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到个人信息界面
                startActivity(new Intent(context, UserInfoActivity.class));

            }
        });
        // setOnClickListener replaces the earlier listener, so registering these two rows again
        // does not make clicks run twice.
        rootView.findViewById(R.id.mine_property).setOnClickListener(this);
        rootView.findViewById(R.id.mine_invite).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.mine_property:
                // 判断是否绑定过房间
                if (sp.isBindingHouse()) {
                    startActivity(new Intent(context, ProOrderListActivity.class));
                } else {
                    initDialog();
                }

                break;

            case R.id.mine_carwash:
                startActivity(new Intent(context, MyWashCarOrderActivity.class));

                break;

            case R.id.mine_cleaning:
                startActivity(new Intent(context, MyCleaningOrderActivity.class));

                break;

            case R.id.mine_shake:
                startActivity(new Intent(context, MyShakeOrderActivity.class));

                break;

            case R.id.mine_invite:

                // 分享面板
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), com.jay.commom.R.drawable.ic_launcher);
                UMImage umImage = new UMImage(context, bitmap);
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN
                        , SHARE_MEDIA.WEIXIN_CIRCLE};
                new ShareAction(getActivity()).setDisplayList(displaylist)
                        .withTargetUrl("http://share.example/app4android")
                        .withText("微豆社区可以为业主提供物业通知，物业账单，报修，上门洗车，保洁等服务，足不出户享受各种社区服务。")
                        .withTitle("微豆社区-智慧生活引导者")
                        .withMedia(umImage)
                        .setListenerList(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {

                    }
                }).open();
                Config.OpenEditor = false;
                break;

            case R.id.mine_coin:
                startActivity(new Intent(context, MyCoinRecordActivity.class));

                break;

            case R.id.mine_update:
                checkUpdate();

                break;
            case R.id.mine_about:

                startActivity(new Intent(context, MyAboutActivity.class));
                break;
            case R.id.mine_agreement:
                startActivity(new Intent(context, MyAgreementActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * 检查当前版本
     * 
     */
    private void checkUpdate() {
        // Sends the installed version code with systemType "0"; the reply decides which of the two
        // dialogs appears.
        Map<String, String> map = new HashMap<String, String>();
        map.put("versionCode", PkgTools.getCurrentVersion(context)); // 当前版本号
        map.put("systemType", "0");
        List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_GetVersionInfo, map);
        NetManager nm = new NetManager();
        nm.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(getActivity(), false) {
            @Override
            protected void onSuccessed(ResultData resultData) {
                super.onSuccessed(resultData);
                if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
                    // Both values must parse as decimal integers, or Integer.valueOf throws.
                    // Example: server "12" against installed "11" gives 12 > 11, so the update
                    // dialog opens; with both "11" the up-to-date dialog shows.
                    if (Integer.valueOf(resultData.getResultData().get(0).get("vercode")) > Integer
                            .valueOf(PkgTools.getCurrentVersion(context))) {
                        initUpdateDiaLog(resultData.getResultData().get(0));
                    } else {
                        // Every other outcome, including an error code, a failed request or a
                        // network failure, falls through to the up-to-date dialog.
                        initNoUpdateDiaLog();
                    }
                } else {
                    initNoUpdateDiaLog();
                }
            }

            @Override
            protected void onFailed(String resultCode, String msg) {
                super.onFailed(resultCode, msg);
                initNoUpdateDiaLog();
            }

            @Override
            public void onFailure(String err) {
                super.onFailure(err);
                initNoUpdateDiaLog();
            }
        });
    }

    /**
     * Keeps the version row for the download thread, then shows a title-only confirm dialog.
     */
    protected void initUpdateDiaLog(Map<String, String> map) {
        dataMap = map;
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
        // Width is two thirds of the screen width in integer math: 1080 * 2 / 3 = 720.
        layoutParams.width = MyApplication.screenWidth * 2 / 3;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogLayout.setLayoutParams(layoutParams);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(R.string.update_alert);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setVisibility(View.GONE);
        dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下次提醒升级
                sp.setCheckUpdateTime(System.currentTimeMillis());
                dialog.dismiss();
            }
        });
        Button confirm = ((Button) dialog.findViewById(R.id.confirm));
        confirm.setText("立即更新");
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.setCheckUpdateTime(System.currentTimeMillis());
                dialog.dismiss();
                // 显示更新对话框
                showDownloadDialog();
            }
        });
        dialog.show();
    }

    /**
     * 显示更新对话框
     */
    protected void showDownloadDialog() {
        // Reuses the alert layout as a progress dialog: it hides the message and confirm button
        // and adds a horizontal ProgressBar in code. It also stores titleTV and progressBar for
        // the handler.
        mDownloadDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        mDownloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDownloadDialog.setContentView(R.layout.alert_dialog);
        LinearLayout dialogLayout = (LinearLayout) mDownloadDialog.findViewById(R.id.dialog_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
        layoutParams.width = MyApplication.screenWidth * 2 / 3;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogLayout.setLayoutParams(layoutParams);
        titleTV = (TextView) mDownloadDialog.findViewById(R.id.dialog_title);
        titleTV.setText("正在更新");
        ((TextView) mDownloadDialog.findViewById(R.id.dialog_message)).setVisibility(View.GONE);
        RelativeLayout relativeLayout = (RelativeLayout) mDownloadDialog.findViewById(R.id.rl_content);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The height of 50 and the margins are raw pixels, not density-scaled.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 50);
        progressParams.setMargins(30, 10, 30, 10);
        progressBar.setLayoutParams(progressParams);
        relativeLayout.addView(progressBar);
        mDownloadDialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDownloadDialog.dismiss();
                // The download loop sees this flag only after its current chunk, so one more chunk
                // may be written first.
                cancelUpdate = true;
            }
        });
        mDownloadDialog.findViewById(R.id.confirm).setVisibility(View.GONE);
        mDownloadDialog.show();
        // Reset before the thread starts, so an earlier cancel does not stop this download.
        cancelUpdate = false;
        // 下载apk
        new DownloadApkThread().start();
    }

    /**
     * 检测到无需更新对话框
     */
    protected void initNoUpdateDiaLog() {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
        layoutParams.width = MyApplication.screenWidth * 2 / 3;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogLayout.setLayoutParams(layoutParams);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText("您使用的版本已是最新的了哦！");
        dialog.findViewById(R.id.cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 提示绑定房间的对话框
     */
    @SuppressLint("NewApi")
    private void initDialog() {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
        layoutParams.width = MyApplication.screenWidth * 2 / 3;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogLayout.setLayoutParams(layoutParams);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(R.string.binding_house);
        dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, BindingActivity.class));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 安装Apk
     */
    private void installApk() {
        // Returns quietly if the download left no file, for example when storage was not mounted.
        File apkfile = new File(mSavePath, fileName);
        if (!apkfile.exists()) {
            return;
        }
        // A file whose package name or signatures differ from this app is deleted and never
        // offered for install.
        if (!isSignedAsThisApp(context, apkfile)) {
            apkfile.delete();
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(i);
        // Clears the guide flag once the installer has been launched.
        sp.setGuideShow(false);
    }

    /**
     * 校验Apk的包名和签名是否与当前应用一致
     */
    public static boolean isSignedAsThisApp(Context context, File apk) {
        // Returns true only when the archive can be parsed, carries at least one signature, has
        // this app's package name and matches the installed signatures.
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so both arrays need the same
            // length and equal signatures at each position.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 下载线程，下载新版Apk
     */
    private class DownloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 拿到SDCardPath获得存储路径
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    mSavePath = sdpath + "download";
                    // The URL comes from the row that initUpdateDiaLog kept.
                    URL url = new URL(dataMap.get("url"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // Total size in bytes for the progress math; HttpURLConnection gives -1 when
                    // the server sends no length.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    File file = new File(mSavePath);
                    // 判断文件目录是否存在，如果不存在则创建目录
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    String[] strs = dataMap.get("url").split("/");
                    // The saved name is the last path segment of the URL: a link ending in
                    // "/app/v2.apk" gives "v2.apk".
                    fileName = strs[strs.length - 1];
                    System.out.println("fileName: " + fileName);
                    File fullFilename = new File(mSavePath, fileName);
                    FileOutputStream fos = new FileOutputStream(fullFilename);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        // read returns up to 1024 bytes, and -1 at the end of the stream.
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条的当前位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度条
                        handler.sendEmptyMessage(R.id.msg_download);
                        // The finish message is sent only at the end of the stream; a cancel
                        // leaves the loop through the while test, so no install is started.
                        if (numread <= 0) {
                            // 下载完成通知安装
                            handler.sendEmptyMessage(R.id.msg_download_finish);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// 点击取消就停止下载
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 取消下载对话框显示
            mDownloadDialog.dismiss();
        }
    }
}
