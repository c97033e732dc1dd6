/*
 * A form screen for registering or editing a vehicle and then querying a remote service for its
 * traffic records. Every vehicle is kept in one preference string, with records separated by ";"
 * and each record holding "plate,engine,frame". The first record is always the one being queried.
 * The query button validates the input and writes the first record. It then either reuses a cached
 * JSON file or calls request(), which runs on a worker thread. The worker reports to the UI-thread
 * handler, which opens the result list on success, or shows the reason and, in add mode, removes
 * the new record.
 */
package com.calnonor.intelligent.communit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnonor.intelligent.communit.myview.CustomProgressDialog;
import com.calnonor.intelligent.communit.utils.FileUtils;
import com.calnonor.intelligent.communit.utils.HttpHelper;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.StringUtils;
import com.calnonor.intelliproperty.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One listener serves every clickable view, so onClick dispatches on view id rather than using
 * per-view listeners.
 */
public class IllegalCarInfoActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private SpManager sp;
    /**
     * Province prefixes loaded from resources; onClick indexes it 0 to 30, so the array order must
     * match the order of the area cases.
     */
    private String[] areaArray;
    private TextView areaChoiceTV, cityChoiceTV;
    private Button queryIllegalBtn;
    private EditText carNumberET, engineNumberET, frameNumberET;
    /**
     * True when adding a new record (prepended to the list), false when editing the first stored
     * record in place.
     */
    private boolean isAddMode;
    private RelativeLayout areaChoiceLayout;
    /**
     * Created lazily in request() and set back to null whenever the handler dismisses it, so a
     * non-null value means a dialog may be showing.
     */
    private CustomProgressDialog progressBar;
    /**
     * Reused for every message; each new makeText replaces the reference rather than cancelling
     * the previous toast.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car_info);
        context = this;
        sp = SpManager.getInstance(context);
        showLeftButton();
        setTitleName("添加车辆");
        areaArray = getResources().getStringArray(R.array.areaArray);
        // The launching intent must carry extras with this flag, since getExtras() is dereferenced
        // directly.
        isAddMode = getIntent().getExtras().getBoolean("isAddMode");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a city stored in preferences while another screen was open
        // appears here on return; both the name and the code must be non-empty before the label
        // changes.
        if (!sp.getCity().equals("") && !sp.getCityCode().equals("")) {
            cityChoiceTV.setText(sp.getCity());
            cityChoiceTV.setTextColor(getResources().getColor(R.color.text_dark));
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {

        findViewById(R.id.arrow_down).setOnClickListener(this);
        areaChoiceTV = (TextView) findViewById(R.id.tv_area_choice);
        areaChoiceTV.setOnClickListener(this);
        cityChoiceTV = (TextView) findViewById(R.id.tv_city_choice);
        cityChoiceTV.setOnClickListener(this);
        carNumberET = (EditText) findViewById(R.id.et_car_number);
        engineNumberET = (EditText) findViewById(R.id.et_engine_number);
        frameNumberET = (EditText) findViewById(R.id.et_frame_number);
        queryIllegalBtn = (Button) findViewById(R.id.btn_query_illegal);
        queryIllegalBtn.setOnClickListener(this);
        areaChoiceLayout = (RelativeLayout) findViewById(R.id.layout_area_choice);


        // In edit mode the form is filled from the first record. With "A123,E1,F1;B456,E2,F2",
        // splitting on ";" then "," gives ["A123","E1","F1"]; without ";" the whole string is one
        // record.
        if(!(isAddMode) && !sp.getCarInfos().equals("")){
            String[] carInfo;
            if(sp.getCarInfos().contains(";")){
                carInfo= sp.getCarInfos().split(";")[0].split(",");
            }
            else {
                carInfo= sp.getCarInfos().split(",");
            }
            // The first field joins the one-character area prefix and the plate, so "A123" shows
            // "A" in the area label and "123" in the plate field.
            areaChoiceTV.setText(carInfo[0].substring(0, 1));
            carNumberET.setText(carInfo[0].substring(1));
            engineNumberET.setText(carInfo[1]);
            frameNumberET.setText(carInfo[2]);
        }

        // Each area view below maps to one areaArray index in onClick, from tv_area_ji at 0 to
        // tv_area_jin1 at 30.
        findViewById(R.id.tv_area_ji).setOnClickListener(this);
        findViewById(R.id.tv_area_yu).setOnClickListener(this);
        findViewById(R.id.tv_area_yun).setOnClickListener(this);
        findViewById(R.id.tv_area_liao).setOnClickListener(this);
        findViewById(R.id.tv_area_hei).setOnClickListener(this);
        findViewById(R.id.tv_area_xiang).setOnClickListener(this);
        findViewById(R.id.tv_area_wan).setOnClickListener(this);
        findViewById(R.id.tv_area_lu).setOnClickListener(this);
        findViewById(R.id.tv_area_xin).setOnClickListener(this);
        findViewById(R.id.tv_area_su).setOnClickListener(this);
        findViewById(R.id.tv_area_zhe).setOnClickListener(this);
        findViewById(R.id.tv_area_gan).setOnClickListener(this);
        findViewById(R.id.tv_area_e).setOnClickListener(this);
        findViewById(R.id.tv_area_gui).setOnClickListener(this);
        findViewById(R.id.tv_area_gan1).setOnClickListener(this);
        findViewById(R.id.tv_area_jin).setOnClickListener(this);
        findViewById(R.id.tv_area_meng).setOnClickListener(this);
        findViewById(R.id.tv_area_shan).setOnClickListener(this);
        findViewById(R.id.tv_area_ji2).setOnClickListener(this);
        findViewById(R.id.tv_area_min).setOnClickListener(this);
        findViewById(R.id.tv_area_gui4).setOnClickListener(this);
        findViewById(R.id.tv_area_yue).setOnClickListener(this);
        findViewById(R.id.tv_area_qing).setOnClickListener(this);
        findViewById(R.id.tv_area_chuan).setOnClickListener(this);
        findViewById(R.id.tv_area_ning).setOnClickListener(this);
        findViewById(R.id.tv_area_yu2).setOnClickListener(this);
        findViewById(R.id.tv_area_jing).setOnClickListener(this);
        findViewById(R.id.tv_area_hu).setOnClickListener(this);
        findViewById(R.id.tv_area_qiong).setOnClickListener(this);
        findViewById(R.id.tv_area_zang).setOnClickListener(this);
        findViewById(R.id.tv_area_jin1).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_area_choice:
                // The picker and the query button are never both visible: opening the picker hides
                // the button, and closing it restores the button.
                if (areaChoiceLayout.getVisibility() == View.GONE) {
                    queryIllegalBtn.setVisibility(View.GONE);
                    areaChoiceLayout.setVisibility(View.VISIBLE);
                } else {
                    queryIllegalBtn.setVisibility(View.VISIBLE);
                    areaChoiceLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.arrow_down:
                // The arrow toggles the picker exactly as tapping the area label does.
                if (areaChoiceLayout.getVisibility() == View.GONE) {
                    queryIllegalBtn.setVisibility(View.GONE);
                    areaChoiceLayout.setVisibility(View.VISIBLE);
                } else {
                    queryIllegalBtn.setVisibility(View.VISIBLE);
                    areaChoiceLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_city_choice:
                startActivity(new Intent(this, CityChoiceActivity.class));
                break;

            // Picking an area writes areaArray at the matching index into the label and closes the
            // picker, bringing the query button back; the cases below differ only in the index.
            case R.id.tv_area_ji:
                areaChoiceTV.setText(areaArray[0]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_yu:
                areaChoiceTV.setText(areaArray[1]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_yun:
                areaChoiceTV.setText(areaArray[2]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_liao:
                areaChoiceTV.setText(areaArray[3]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_hei:
                areaChoiceTV.setText(areaArray[4]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_xiang:
                areaChoiceTV.setText(areaArray[5]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_wan:
                areaChoiceTV.setText(areaArray[6]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_lu:
                areaChoiceTV.setText(areaArray[7]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_xin:
                areaChoiceTV.setText(areaArray[8]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_su:
                areaChoiceTV.setText(areaArray[9]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_zhe:
                areaChoiceTV.setText(areaArray[10]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_gan:
                areaChoiceTV.setText(areaArray[11]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_e:
                areaChoiceTV.setText(areaArray[12]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_gui:
                areaChoiceTV.setText(areaArray[13]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_gan1:
                areaChoiceTV.setText(areaArray[14]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_jin:
                areaChoiceTV.setText(areaArray[15]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_meng:
                areaChoiceTV.setText(areaArray[16]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_shan:
                areaChoiceTV.setText(areaArray[17]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_ji2:
                areaChoiceTV.setText(areaArray[18]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_min:
                areaChoiceTV.setText(areaArray[19]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_gui4:
                areaChoiceTV.setText(areaArray[20]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_yue:
                areaChoiceTV.setText(areaArray[21]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_qing:
                areaChoiceTV.setText(areaArray[22]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_chuan:
                areaChoiceTV.setText(areaArray[23]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_ning:
                areaChoiceTV.setText(areaArray[24]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_yu2:
                areaChoiceTV.setText(areaArray[25]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_jing:
                areaChoiceTV.setText(areaArray[26]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_hu:
                areaChoiceTV.setText(areaArray[27]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_qiong:
                areaChoiceTV.setText(areaArray[28]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_zang:
                areaChoiceTV.setText(areaArray[29]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_area_jin1:
                areaChoiceTV.setText(areaArray[30]);
                queryIllegalBtn.setVisibility(View.VISIBLE);
                areaChoiceLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_query_illegal:
                // The record is written to preferences before any network work, because request()
                // reads the plate, engine and frame back from preferences rather than from the
                // fields.
                if(judgeEditData()){
                    if (isAddMode) {
                        // The new record goes in front, so it becomes the first record that
                        // request() and the failure rollback both use; an empty list gets no
                        // leading ";".
                        if (sp.getCarInfos().equals("")) {
                            sp.setCarInfos(areaChoiceTV.getText().toString() + carNumberET.getText().toString() + "," + engineNumberET.getText().toString() + "," + frameNumberET.getText().toString());
                        }
                        else {
                            sp.setCarInfos(areaChoiceTV.getText().toString() + carNumberET.getText().toString() + "," + engineNumberET.getText().toString() + "," + frameNumberET.getText().toString() + ";" + sp.getCarInfos());
                        }
                    } else {
                        // Editing replaces only the first record. For "A1,e,f;B2,g,h", carInfo is
                        // "A1,e,f" (length 6), and substring(6) keeps ";B2,g,h", so the result is
                        // "C3,x,y;B2,g,h".
                        String carInfos= sp.getCarInfos();
                        if(carInfos.contains(";")){
                            String carInfo=carInfos.split(";")[0];
                            String newCarInfo= areaChoiceTV.getText().toString() + carNumberET.getText().toString() + "," + engineNumberET.getText().toString() + "," + frameNumberET.getText().toString();
                            carInfos = newCarInfo + carInfos.substring(carInfo.length());
                            sp.setCarInfos(carInfos);
                        } else {
                            sp.setCarInfos( areaChoiceTV.getText().toString() + carNumberET.getText().toString() + "," + engineNumberET.getText().toString() + "," + frameNumberET.getText().toString());
                        }
                    }
                    // The cache file is reused only if its text contains this full plate (area
                    // prefix plus number); otherwise a fresh request is always made.
                    String carNumber=areaChoiceTV.getText().toString() + carNumberET.getText().toString();
                    String content = FileUtils.read(context, "illegalInfo.json");
                    if (content.contains(carNumber)) {
                        // 两天内的请求取本地存储数据
                        if (System.currentTimeMillis() - sp.getIllegalRequestTime() > 48 * 60 * 60 * 1000) {
                            request();
                        }
                        else if (!content.equals("")) {
                            // A cached hit goes through the same success message as a network
                            // reply, so both paths end in the handler on the UI thread.
                            Message msg = new Message();
                            msg.what = R.id.msg_request_successed;
                            msg.obj = content;
                            handler.sendMessage(msg);
                        }
                        else {
                            request();
                        }
                    }
                    else{
                        request();
                    }
                }
                break;
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so it is bound to the main
     * looper; the worker thread in request() posts here because only this thread may touch views
     * and dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On success the dialog is closed and the list screen is opened; the payload is only
            // printed here, since the list screen is started with no extras.
            if (msg.what == R.id.msg_request_successed) {
                String content = (String) msg.obj;
                if (progressBar != null) {
                    progressBar.dismiss();
                    progressBar = null;
                }
                System.out.println(content);
                startActivity(new Intent(context, IllegalListActivity.class));
                finish();
            }
            // Failures carry a text reason, either from the service or a fixed message, and it is
            // shown centred before the dialog is closed.
            if (msg.what == R.id.msg_request_failed) {
                String reason = (String) msg.obj;
                toast = Toast.makeText(context, reason, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (progressBar != null) {
                    progressBar.dismiss();
                    progressBar = null;
                }
                // On failure in add mode the first record is dropped, which is the one written just
                // before the request was sent. Removing it with its trailing ";" leaves the remaining
                // records intact. A lone record clears the whole list. An edited car keeps its record.
                if (isAddMode) {
                    String carInfos= sp.getCarInfos();
                    if(carInfos.contains(";")){
                        String carInfo=carInfos.split(";")[0];
                        carInfos = carInfos.substring(carInfo.length() + 1);
                        sp.setCarInfos(carInfos);
                    } else {
                        sp.setCarInfos("");
                    }
                }
            }
        }
    };

    /**
     * Shows the progress dialog on the calling UI thread, then does parsing and network I/O on a
     * new thread; every outcome sends exactly one message to the handler, which also dismisses the
     * dialog.
     */
    private void request() {
        if (progressBar == null) {
            progressBar = CustomProgressDialog.createDialog(IllegalCarInfoActivity.this);
        }
        progressBar.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] carInfo;
                // The first stored record is read again here, which is why onClick must write it
                // before calling this; index 0 is the full plate, 1 the engine number and 2 the
                // frame number.
                if(sp.getCarInfos().contains(";")){
                    carInfo= sp.getCarInfos().split(";")[0].split(",");
                }
                else{
                    carInfo= sp.getCarInfos().split(",");
                }
                for (int i=0; i<carInfo.length; i++){
                    System.out.println(carInfo[i]);
                }
                Map<String, String> params = new HashMap<String, String>();
                // The city comes from the stored city code, which judgeEditData has already
                // checked is non-empty.
                params.put("key", "YOUR_JUHE_APP_KEY");
                params.put("city", sp.getCityCode());
                params.put("hphm", carInfo[0]);
                params.put("engineno", carInfo[1]);
                params.put("classno", carInfo[2]);

                try {
                    // Blocking GET with the parameter map; this must stay off the UI thread, and
                    // any exception it or the JSON parsing throws falls into the catch below.
                    String result = HttpHelper
                            .net("http://v.juhe.cn/wz/query",
                                    params, "GET");
                    System.out.println(result);
                    if (!result.equals("")) {
                        JSONObject object = new JSONObject(result);
                        // A zero error_code counts as success; any other code is reported using
                        // the service's own reason string.
                        if (object.getInt("error_code") == 0) {
                            String content = object.getString("result");
                            // The request time is updated only when the file write succeeds, so a
                            // failed write means the next query goes back to the network.
                            if (FileUtils.write(context, "illegalInfo.json", content)) {
                                sp.setIllegalRequestTime(System.currentTimeMillis());
                            }
                            Message msg = new Message();
                            msg.what = R.id.msg_request_successed;
                            msg.obj = content;
                            handler.sendMessage(msg);
                        }
                        else {
                            // The reason is read from the same JSON object; if it is absent,
                            // getString throws and the catch sends the fixed message instead.
                            Message msg = new Message();
                            msg.what = R.id.msg_request_failed;
                            msg.obj = object.getString("reason");
                            handler.sendMessage(msg);
                        }
                    }
                    else {
                        // An empty body is treated as a failure, with the same fixed message used
                        // by the exception path.
                        Message msg = new Message();
                        msg.what = R.id.msg_request_failed;
                        msg.obj = "车辆信息不存在";
                        handler.sendMessage(msg);
                    }
                }
                catch (Exception e) {
                    // Network errors, malformed JSON and missing fields all end here, so the
                    // dialog is always dismissed and add-mode rollback still runs.
                    Message msg = new Message();
                    msg.what = R.id.msg_request_failed;
                    msg.obj = "车辆信息不存在";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The checks run in a fixed order (plate format, chosen city, engine number, frame number),
     * and only the first failure shows a toast; true is returned only when all four pass.
     */
    private boolean judgeEditData() {
        // 判断输入格式正确否
        boolean isRight=false;
        // Only the plate text after the area prefix is checked, using
        // StringUtils.isShortPlateRight.
        if (!(StringUtils.isShortPlateRight(carNumberET.getText().toString()))) {
            toast = Toast.makeText(context, "车牌号码格式错误", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (sp.getCityCode().equals("")) {
            toast = Toast.makeText(context, "请选择查询城市", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // Engine and frame fields are only tested for emptiness, so any non-empty text,
            // including spaces, passes.
            if (engineNumberET.getText().toString().isEmpty()) {
                toast = Toast.makeText(context, "发动机号不能为空", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (frameNumberET.getText().toString().isEmpty()) {
                toast= Toast.makeText(context, "车架号不能为空", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else {
                isRight=true;
            }
        }
        return isRight;
    }


}
