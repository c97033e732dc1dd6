/*
 * Lists the user's car-wash orders filtered by order state, with five tab buttons that choose the
 * filter. onResume rebuilds the whole screen, wires up the tabs and always starts with the state
 * "1" filter. Each tab click moves the visible indicator image and calls requestServer again with
 * that tab's state code. Responses are parsed with Gson into WashCarOrderBean, whose data list
 * replaces the dataList field and feeds a new MyListAdapter. Tapping a row opens
 * WashCarOrderDetailActivity with that order's id, taken from the most recently loaded dataList.
 */
package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.servicebean.WashCarOrderBean;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.URLDecodeUtils;
import com.calnonor.intelliproperty.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWashCarOrderActivity extends BaseActivity implements View.OnClickListener {
    private Button btnUnPay;
    private Button btnUnProcess;
    private Button btnProcessing;
    private Button btnUnEvaluate;
    private Button btnAll;
    private ListView lvWashOrder;
    private SpManager spManager;
    private ImageView ivUnPay;
    private ImageView ivUnProcess;
    private ImageView ivProcessing;
    private ImageView ivUnEvaluate;
    private ImageView ivAll;
    /**
     * Holds the list from the latest successful response; the item click listener indexes into it,
     * so it must stay in step with the adapter on screen.
     */
    private ArrayList<WashCarOrderBean.OrderData> dataList;
    private String userId;
    /**
     * Order state codes that are sent to the server and matched in judgeState; stateNull requests
     * all states.
     */
    private static final String state1 = "1"; // 待付款
    private static final String state2 = "2"; // 待处理
    private static final String state3 = "3"; // 已完成
    private static final String state4 = "4"; // 已评价
    private static final String state5 = "5"; // 进行中
    private static final String stateNull = ""; // 全部
    private static final String state_1 = "-1"; // 已取消
    private static final String refounding = "-2"; // 退款中
    private static final String refounded = "-3"; // 已退款

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and view setup are done in onResume instead, so they run again every time the
        // activity comes back to the foreground.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the layout again on each resume resets the tab indicators to the layout's
        // defaults and drops any list shown before, which is why the list is requested again
        // below.
        setContentView(R.layout.activity_my_wash_car_order);
        showLeftButton();
        setTitleName(getResources().getString(R.string.car_wash_order));

        spManager = SpManager.getInstance(this);
        btnUnPay = (Button) findViewById(R.id.btn_un_pay);
        btnUnProcess = (Button) findViewById(R.id.btn_un_process);
        btnProcessing = (Button) findViewById(R.id.btn_processing);
        btnUnEvaluate = (Button) findViewById(R.id.btn_un_evaluate);
        btnAll = (Button) findViewById(R.id.btn_all);
        ivUnPay = (ImageView) findViewById(R.id.iv1);
        ivUnProcess = (ImageView) findViewById(R.id.iv2);
        ivProcessing = (ImageView) findViewById(R.id.iv3);
        ivUnEvaluate = (ImageView) findViewById(R.id.iv4);
        ivAll = (ImageView) findViewById(R.id.iv5);
        lvWashOrder = (ListView) findViewById(R.id.lv_wash_order);

        btnUnPay.setOnClickListener(this);
        btnUnProcess.setOnClickListener(this);
        btnProcessing.setOnClickListener(this);
        btnUnEvaluate.setOnClickListener(this);
        btnAll.setOnClickListener(this);

        // userId must be read before requestServer runs, because requestServer puts it into the
        // request body.
        userId = spManager.getUserId();
        // On every resume the first tab's state is loaded, whichever tab was chosen before
        // leaving.
        requestServer(state1);

        lvWashOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), WashCarOrderDetailActivity.class);
                // dataList and the adapter are replaced together on each success, so position
                // matches the row on screen.
                intent.putExtra("orderid", dataList.get(position).orderid);
                startActivity(intent);
            }
        });
    }

    /**
     * orderstate is one of the state constants, or stateNull for all orders; userid comes from the
     * userId field set in onResume.
     */
    private void requestServer(final String orderstate) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            JSONObject userData = new JSONObject();
            userData.put("bizCode", NetConstants.BizCode_CarWashOrderState);
            JSONObject data = new JSONObject();
            data.put("orderstate", orderstate);
            data.put("userid", userId);
            userData.put("data", data);
            // The body parameter is added inside the try, so if building the JSON throws, the
            // request is sent without a userData field.
            params.addBodyParameter("userData", userData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/HomeService/dataService.html", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                System.out.println("arg0.result==========================" + arg0.result);
                Gson gson = new Gson();
                WashCarOrderBean orderBean = gson.fromJson(arg0.result, WashCarOrderBean.class);
                // The adapter gets the same list reference as the dataList field, so both always
                // hold the same rows.
                dataList = orderBean.data;
                // iv_empty is shown whenever the new adapter has zero rows.
                lvWashOrder.setEmptyView(findViewById(R.id.iv_empty));
                lvWashOrder.setAdapter(new MyListAdapter(dataList));
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Clearing the adapter takes the previous filter's rows off the screen when the
                // request fails.
                lvWashOrder.setAdapter(null);
                Toast.makeText(MyWashCarOrderActivity.this, "获取订单失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Fills each row from one OrderData. The fields below are scratch values that every getView
     * call overwrites; they do not hold state for any one row.
     */
    class MyListAdapter extends BaseAdapter {

        ArrayList<WashCarOrderBean.OrderData> dataList;
        private String orderid;
        private String state;
        private String car_no;
        private String addtime;
        private String totalpay;
        private String judgeState;

        public MyListAdapter(ArrayList<WashCarOrderBean.OrderData> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WashCarOrderBean.OrderData orderData = dataList.get(position);
            orderid = orderData.orderid;
            state = orderData.state;
            car_no = orderData.car_no;
            // The plate text goes through URLDecodeUtils.decode before it is shown.
            car_no = URLDecodeUtils.decode(car_no);
            addtime = orderData.addtime;
            totalpay = orderData.totalpay;

            // Example: state "5" becomes the room_service string, while an unknown code such as
            // "7" is shown as "7".
            judgeState = judgeState(state);

            ViewHolder holder = null;
            // A view is inflated and its TextViews are cached in a ViewHolder tag only when no
            // recycled view is given.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_wash_order, null);

                holder.tvOrderid = (TextView) convertView.findViewById(R.id.tv_orderid);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tvPlate = (TextView) convertView.findViewById(R.id.tv_plate);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                holder.tvOrderid.setText(orderid);
                holder.tvStatus.setText(judgeState);
                holder.tvPlate.setText(car_no);
                holder.tvTime.setText(addtime);
                // totalpay is shown as given with a yen sign in front, e.g. "30" becomes "¥30".
                holder.tvPrice.setText("¥" + totalpay);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    static class ViewHolder {
        TextView tvOrderid;
        TextView tvStatus;
        TextView tvPlate;
        TextView tvTime;
        TextView tvPrice;
    }

    /**
     * Maps a state code to its display string from resources; a code that matches none of the
     * constants, including the empty string, is returned unchanged.
     */
    public String judgeState(String state) {
        if (state1.equals(state)) {
            state = getResources().getString(R.string.wait_pay);
        } else if (state2.equals(state)) {
            state = getResources().getString(R.string.submit_order);
        } else if (state5.equals(state)) {
            state = getResources().getString(R.string.room_service);
        } else if (state3.equals(state)) {
            state = getResources().getString(R.string.finished_servie);
        } else if (state4.equals(state)) {
            state = getResources().getString(R.string.evaluated);
        } else if (state_1.equals(state)) {
            state = getResources().getString(R.string.order_cancle);
        } else if (refounding.equals(state)) {
            state = getResources().getString(R.string.refounding);
        } else if (refounded.equals(state)) {
            state = getResources().getString(R.string.refounded);
        }
        return state;
    }

    @Override
    public void onClick(View v) {
        // Each case shows only its own indicator and requests one state: un-pay "1", un-process
        // "2", processing "5", un-evaluate "3" and all "".
        switch (v.getId()) {
        case R.id.btn_un_pay:
            setImageHide(ivUnPay, true);
            setImageHide(ivUnProcess, false);
            setImageHide(ivProcessing, false);
            setImageHide(ivUnEvaluate, false);
            setImageHide(ivAll, false);
            requestServer(state1);
            break;
        case R.id.btn_un_process:
            setImageHide(ivUnPay, false);
            setImageHide(ivUnProcess, true);
            setImageHide(ivProcessing, false);
            setImageHide(ivUnEvaluate, false);
            setImageHide(ivAll, false);
            requestServer(state2);
            break;
        case R.id.btn_processing:
            setImageHide(ivUnPay, false);
            setImageHide(ivUnProcess, false);
            setImageHide(ivProcessing, true);
            setImageHide(ivUnEvaluate, false);
            setImageHide(ivAll, false);
            requestServer(state5);
            break;
        case R.id.btn_un_evaluate:
            setImageHide(ivUnPay, false);
            setImageHide(ivUnProcess, false);
            setImageHide(ivProcessing, false);
            setImageHide(ivUnEvaluate, true);
            setImageHide(ivAll, false);
            requestServer(state3);
            break;
        case R.id.btn_all:
            setImageHide(ivUnPay, false);
            setImageHide(ivUnProcess, false);
            setImageHide(ivProcessing, false);
            setImageHide(ivUnEvaluate, false);
            setImageHide(ivAll, true);
            requestServer(stateNull);
            break;
        default:
            break;
        }
    }

    /**
     * true makes iv visible; false makes it INVISIBLE, which keeps its space in the layout.
     */
    public void setImageHide(ImageView iv, Boolean bool) {
        if (bool) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.INVISIBLE);
        }
    }
}
