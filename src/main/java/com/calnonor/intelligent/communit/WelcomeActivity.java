/*
 * Shows the welcome layout, re-runs the login with the saved user name, password and push
 * registration id, and after one second opens either the main screen or the guide screen. The
 * login is an asynchronous HTTP post whose callback rewrites the stored session through SpManager:
 * a success copies the profile and parking numbers into storage and sets the login flag, and most
 * other outcomes wipe the stored profile and credentials. The delayed navigation does not wait for
 * that response, so the next screen may start before the stored values change.
 */
package com.calnonor.intelligent.communit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.PkgTools;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class WelcomeActivity extends BaseActivity {

    private Context context;
    /**
     * Shared store for session and profile values; it is read for the request and written by every
     * callback branch.
     */
    private SpManager sp;
    protected Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        sp = SpManager.getInstance(context);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_welcome);
        // Login is started before the delay is posted, so the request and the one second wait run
        // at the same time.
        Login();
        // The Handler is created on the main thread in onCreate, so the Runnable runs on the main
        // thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // When isGuideShow is true the main screen opens, otherwise the guide screen;
                // finish() in both branches removes the welcome screen from the back stack.
                if (sp.isGuideShow()) {
                    context.startActivity(new Intent(context, MainActivity.class));
                    finish();
                } else {
                    context.startActivity(new Intent(context, GuideActivity.class));
                    finish();
                }
            }
        }, 1000);
    }

    /**
     * Builds the login map from stored credentials and the registration id, wraps it with the
     * login business code via Parameters, and posts it; the outcome is handled only in the
     * callback below.
     */
    private void Login() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userName", sp.getUserName());
        map.put("userPwd", sp.getPassword());
        map.put("RegistrationID", PkgTools.getRegistrationID(context));
        List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_Login, map);
        NetManager netManager = new NetManager();
        netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(this, false) {

            @Override
            protected void onSuccessed(ResultData result) {
                super.onSuccessed(result);
                // A wrong user name or password shows a centred toast and clears only the login
                // flag; the stored profile and credentials are kept.
                if (NetConstants.ResultCode_UserCodeOrPassError.equals(result.getResultCode())) {
                    toast = Toast.makeText(context, R.string.toast_login_error, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    sp.setLogin(false);
                } else if (result.getResultCode().equals(NetConstants.ResultCode_Successed)) {
                    String result_car = "";
                    // Joins every parkingNum with commas, for example two cars with A1 and B2 give
                    // "A1,B2"; with no cars the stored parking number is left unchanged.
                    if (!result.getDataCar().isEmpty()){
                        for (int i = 0;i < result.getDataCar().size();i++){
                            if (i == 0){
                                result_car = result.getDataCar().get(i).get(
                                        "parkingNum");
                            }else{
                                result_car = result_car + "," +
                                        result.getDataCar().get(i).get("parkingNum");
                            }
                            // This runs on every pass, so each write overwrites the last and the
                            // final one holds the full list.
                            sp.setParkingNum(result_car);
                        }
                    }
                    // The profile comes only from the first row of the result data.
                    Map<String, String> dataMap = result.getResultData().get(0);
                    // The server sends absent fields as the text "null"; such fields are skipped
                    // so the value already stored is kept.
                    if (!dataMap.get("area").equals("null")) {
                        sp.setArea(dataMap.get("area"));
                    }
                    if (!dataMap.get("buildnum").equals("null")) {
                        sp.setBuildnum(dataMap.get("buildnum"));
                    }
                    if (!dataMap.get("userimg").equals("null")) {
                        sp.setImageFilename(dataMap.get("userimg"));
                    }
                    if (!dataMap.get("homenum").equals("null")) {
                        sp.setHomenum(dataMap.get("homenum"));
                    }
                    if (!dataMap.get("nickname").equals("null")) {
                        sp.setNickName(dataMap.get("nickname"));
                    }
                    if (!dataMap.get("userid").equals("null")) {
                        sp.setUserId(dataMap.get("userid"));
                    }
                    if (!dataMap.get("roomid").equals("null")) {
                        sp.setRoomId(dataMap.get("roomid"));
                    }
                    if (!dataMap.get("username").equals("null")) {
                        sp.setUserName(dataMap.get("username"));
                    }
                    if (!dataMap.get("coin").equals("null")) {
                        sp.setCoin(dataMap.get("coin"));
                    }
                    // The login flag is set only after the profile fields have been stored.
                    sp.setLogin(true);
                } else {
                    // Any other result code counts as a failed session: every stored profile
                    // field, the parking numbers, the house binding and both credentials are
                    // cleared.
                    sp.setArea("");
                    sp.setBindingHouse(false);
                    sp.setBuildnum("");
                    sp.setCoin("");
                    sp.setHomenum("");
                    sp.setLogin(false);
                    sp.setNickName("");
                    sp.setOwnerPhone("");
                    sp.setParkingNum("");
                    sp.setRoomId("");
                    sp.setSex("");
                    sp.setUserId("");
                    sp.setImageFilename("");
                    sp.setUserName("");
                    sp.setPassword("");
                    sp.setLogin(false);
                }
            }

            @Override
            protected void onFailed(String code, String msg) {
                // A reported failure resets the stored session exactly like an unknown result
                // code.
                super.onFailed(code, msg);
                sp.setArea("");
                sp.setBindingHouse(false);
                sp.setBuildnum("");
                sp.setCoin("");
                sp.setHomenum("");
                sp.setLogin(false);
                sp.setNickName("");
                sp.setOwnerPhone("");
                sp.setParkingNum("");
                sp.setRoomId("");
                sp.setSex("");
                sp.setUserId("");
                sp.setImageFilename("");
                sp.setUserName("");
                sp.setPassword("");
                sp.setLogin(false);

            }

            @Override
            public void onFailure(String errCode) {
                super.onFailure(errCode);
            }
        });
    }
}
