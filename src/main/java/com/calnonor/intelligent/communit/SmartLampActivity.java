/*
 * Shows the Zigbee lamps linked to the user's bound device and keeps the list in step with pushes
 * from the socket service. On create it asks the server whether the saved phone number is bound. A
 * successful answer stores the serial from the first row and fetches the device list on a
 * background thread, and the main-thread handler turns the reply into zigbeeList, rebuilds the
 * adapter and sends "openzigbee". Any other answer clears the binding and offers the scan dialog.
 * MainReceiver merges device uploads and control replies into the same zigbeeList, and onDestroy
 * sends "closezigbee" before stopping SocketService.
 */
package com.calnonor.intelligent.communit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.adapter.SmartLampListAdapter;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.bean.ZigbeeDeviceInfo;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.HttpHelper;
import com.calnonor.intelligent.communit.utils.SocketMsgUtils;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能灯控页面
 *
 */
public class SmartLampActivity extends BaseActivity {

    /**
     * Shared device list behind the list view. The handler replaces it on each fetch, while the
     * receiver and onActivityResult edit it in place and then build a new adapter from it.
     */
    private ArrayList<ZigbeeDeviceInfo> zigbeeList = new ArrayList<ZigbeeDeviceInfo>();
    private Context context;
    private MainReceiver receiver;
    private SpManager sp;//sharedPreferences管理类
    private ListView smartLampLV;

    /**
     * Holds the last toast shown by any of this page's message paths.
     */
    protected Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_lamp);
        context = this;
        sp = SpManager.getInstance(context);
        showLeftButton();
        setTitleName("智能灯控");
        View rightButton = showRightButton();
        rightButton.setBackgroundResource(R.drawable.search);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        smartLampLV = (ListView) findViewById(R.id.lv_smart_lamp);

        // The binding lookup runs before the service and receiver are set up, and only its success
        // callback goes on to fetch the device list.
        checkBind();

        // Starts the socket service that relays server pushes as broadcasts; onDestroy stops it
        // again.
        context.startService(new Intent(context, SocketService.class));

        receiver = new MainReceiver();
        IntentFilter filter = new IntentFilter();
        // This must be the same action string that SocketService uses when it rebroadcasts
        // zigbeeDevice messages.
        filter.addAction("com.calnonor.solar.SocketService.ZigbeeDevice");
        // Connectivity changes are also delivered here, but MainReceiver ignores every action
        // except the Zigbee one.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    /**
     * Looks up the binding row for the saved user name; the callback's outcome decides whether the
     * page loads devices or asks the user to bind.
     */
    private void checkBind() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("tableName", "bindingphoneinfo"));
        parameters.add(new BasicNameValuePair("phoneNumber", sp.getUserName()));

        new NetManager().httpPost("http://203.0.113.10:8080/CalnoNorServlet/Search",
                null, parameters, null, new PropertyHttpCallback(this, true) {
                    @Override
                    protected void onSuccessed(ResultData resultData) {
                        super.onSuccessed(resultData);
                        // On success the serial is read from the first result row, so a success
                        // reply is expected to carry at least one row.
                        if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
                            sp.setSolarSn(resultData.getResultData().get(0).get(
                                    "solarSn"));
                            sp.setBinding(true);
                            getZigbeeDeviceInfos();
                        } else {
                            // Any other result code clears the stored serial and the binding flag
                            // before the bind prompt appears.
                            sp.setSolarSn("");
                            sp.setBinding(false);
                            createDeiviceBindingDialog();
                        }
                    }

                    // The failure paths only defer to the base callback, so no device list is
                    // fetched and no dialog is shown.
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

    private void createDeiviceBindingDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);

        LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogLayout
                .getLayoutParams();
        // The dialog is two thirds of the screen width, for example 1080 px wide gives 720 px, and
        // its height follows its content.
        layoutParams.width = MyApplication.screenWidth * 2 / 3;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogLayout.setLayoutParams(layoutParams);

        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setVisibility(View.GONE);
        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        message.setText("请扫描热水器设备二维码进行绑定");
        dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes this page as well as the dialog, so the user is not left on an
                // unbound lamp page.
                finish();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm opens the scanner and closes this page; checkBind runs only in onCreate,
                // so the page must be opened again once binding is done.
                context.startActivity(new Intent(context, CaptureActivity.class));
                finish();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs the blocking HttpHelper.post off the main thread and passes the raw reply string to the
     * handler, which treats null as a connection error.
     */
    private void getZigbeeDeviceInfos() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("tableName", "zigbeedeviceinfo"));
                // Uses the serial that checkBind stored, so this runs only after a successful
                // binding lookup.
                parameters.add(new BasicNameValuePair("solarSn", sp.getSolarSn()));

                String result = HttpHelper.post(
                        "http://203.0.113.10:8080/CalnoNorServlet/Search", parameters);

                // what stays at 0 because the handler does not check it; it reads only obj.
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The reply can arrive after the user has left, so nothing is parsed and no search is
            // opened.
            if (isFinishing()) { // 页面已关闭，不再开启搜索
                return;
            }

            String result = (String) msg.obj;
            if (result == null) {
                toast = Toast.makeText(context, "抱歉，服务器连接异常", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A result of "0" counts as success, but both branches call startSearch, so
                    // the search opens either way; a JSONException skips it.
                    if (jsonObject.getString("result").equals("0")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray == null || jsonArray.length() == 0) {

                        } else {
                            // A fresh list replaces the old one, and devices the receiver adds
                            // later are appended to this new list.
                            zigbeeList = new ArrayList<ZigbeeDeviceInfo>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ZigbeeDeviceInfo zigbeeDeviceInfo = new ZigbeeDeviceInfo();
                                zigbeeDeviceInfo.setSolarSn(jsonArray.getJSONObject(i).getString(
                                        "solarSn"));
                                zigbeeDeviceInfo.setAddress(jsonArray.getJSONObject(i).getString(
                                        "address"));
                                zigbeeDeviceInfo.setName(jsonArray.getJSONObject(i).getString(
                                        "name"));
                                // The status string becomes an int, for example "1" becomes 1.
                                zigbeeDeviceInfo.setStatus(Integer.valueOf(jsonArray
                                        .getJSONObject(i).getString("status")));
                                zigbeeDeviceInfo.setUploadTime(jsonArray.getJSONObject(i)
                                        .getString("uploadTime"));
                                zigbeeList.add(zigbeeDeviceInfo);
                            }
                            smartLampLV.setAdapter(new SmartLampListAdapter(SmartLampActivity.this,
                                    zigbeeList));
                        }

                        startSearch();
                    }else{
                        startSearch();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sends "openzigbee" with no device through SocketMsgUtils; the handler calls it after each
     * processed device-list reply.
     */
    protected void startSearch() {
        SocketMsgUtils.sendZigbeeMsg(context, "openzigbee", null);
    }

    @Override
    protected void onDestroy() {
        // Asks for the Zigbee search to close, then stops the socket service that onCreate
        // started.
        SocketMsgUtils.sendZigbeeMsg(context, "closezigbee", null);
        context.stopService(new Intent(context, SocketService.class));

        // The receiver registered in onCreate is removed here so it gets no broadcasts after the
        // page is gone.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case R.id.code_room_type:

                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    parameters.add(new BasicNameValuePair("tableName", "deviceinfo"));
                    parameters.add(new BasicNameValuePair("solarSn", sp.getSolarSn()));

                    new NetManager().httpPost(
                            "http://203.0.113.10:8080/CalnoNorServlet/Search", null, parameters,
                            null, new PropertyHttpCallback(this, true) {
                                @Override
                                protected void onSuccessed(ResultData resultData) {
                                    super.onSuccessed(resultData);

                                    if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
                                        // Only a connectStatus of "1" in the first row lets the
                                        // rename go ahead; any other value shows the connect error
                                        // toast.
                                        if (resultData.getResultData().get(0).get("connectStatus")
                                                .equals("1")) {
                                            // Every entry whose address matches is renamed and
                                            // gets its own "control" message, so two matching
                                            // entries would send two messages.
                                            for (int i = 0;i<zigbeeList.size();i++) {
                                                if (data.getStringExtra("address").equals(zigbeeList.get(i).getAddress())) {
                                                    zigbeeList.get(i).setName(data.getStringExtra("roomType"));
                                                    smartLampLV.setAdapter(new SmartLampListAdapter(SmartLampActivity.this, zigbeeList));
                                                    SocketMsgUtils.sendZigbeeMsg(context, "control", zigbeeList.get(i));
                                                }
                                            }
                                        } else {
                                            toast = Toast.makeText(context,
                                                    R.string.toast_heater_connect_error,
                                                    Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    }
                                }

                                @Override
                                protected void onFailed(String resultCode, String msg) {
                                    // A server-side failure code shows the same connect error
                                    // toast as a device that is offline.
                                    super.onFailed(resultCode, msg);
                                    toast = Toast.makeText(context,
                                            R.string.toast_heater_connect_error, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }

                                @Override
                                public void onFailure(String err) {
                                    super.onFailure(err);
                                }
                            });
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Parses the "content" JSON that SocketService forwards, which holds action, address, name and
     * status, and merges it into zigbeeList.
     */
    class MainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isZigbeeDevice = "com.calnonor.solar.SocketService.ZigbeeDevice".equals(intent
                    .getAction());
            if (isZigbeeDevice) {
                try {
                    JSONObject jsonObject = new JSONObject(intent.getExtras().getString("content"));
                    String action = jsonObject.getString("action");
                    String address = jsonObject.getString("address");
                    String name = jsonObject.getString("name");
                    String status = jsonObject.getString("status");
                    System.out.println(action + ", " + address + ", " + name + ", " + status);

                    // An empty action means a device upload. The address is looked up in a
                    // parallel list of addresses: a known device is updated and an unknown one is
                    // appended, so with list [A, B] an upload for C adds a third entry.
                    if (action.equals("")) {//设备上传
                        ArrayList<String> addressList = new ArrayList<String>();
                        for (int i = 0; i < zigbeeList.size(); i++) {
                            addressList.add(zigbeeList.get(i).getAddress());
                        }

                        if (addressList.contains(address)) {//存在
                            zigbeeList.get(addressList.indexOf(address)).setName(name);
                            zigbeeList.get(addressList.indexOf(address)).setStatus(Integer.valueOf(status));
                        } else {//不存在
                            ZigbeeDeviceInfo zigbeeDeviceInfo = new ZigbeeDeviceInfo();
                            zigbeeDeviceInfo.setAddress(address);
                            zigbeeDeviceInfo.setName(name);
                            zigbeeDeviceInfo.setStatus(Integer.valueOf(status));
                            zigbeeList.add(zigbeeDeviceInfo);
                        }
                        smartLampLV.setAdapter(new SmartLampListAdapter(SmartLampActivity.this, zigbeeList));
                    }
                    // A "control" reply only updates entries already in the list; unknown
                    // addresses are ignored, though the adapter is rebuilt anyway.
                    if (action.equals("control")) {//设备控制
                        for (int i = 0; i < zigbeeList.size(); i++) {
                            if (zigbeeList.get(i).getAddress().equals(address)) {
                                zigbeeList.get(i).setName(name);
                                zigbeeList.get(i).setStatus(Integer.valueOf(status));
                            }
                        }
                        smartLampLV.setAdapter(new SmartLampListAdapter(SmartLampActivity.this, zigbeeList));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
