/*
 * Lists the current user's cleaning orders filtered by order state, with five tab buttons acting
 * as the filters. onResume builds the views and calls requestServer with the unpaid code, and each
 * tab click moves the visible underline and calls requestServer with its own code. Gson parses the
 * reply into CleaningOrderBean, whose data list is stored in dataList and handed to MylistAdapter.
 * The adapter renders each row, using judgeState to turn the state code into display text. Tapping
 * a row reads the order id from dataList at that position and opens HomeCleanDetailActivity.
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
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.servicebean.CleaningOrderBean;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCleaningOrderActivity extends BaseActivity implements View.OnClickListener {


    /**
     * State codes as the server uses them; only state1, state2, state3, state5 and stateNull are
     * ever sent as filters, while the others are only matched in judgeState to label rows.
     */
    private static final String state_1 = "-1";//订单取消
    private static final String state1 = "1";//待支付
    private static final String state2 = "2";//已提交订单
    private static final String state3 = "3";//完成服务
    private static final String state4 = "4";//已评价
    private static final String state5 = "5";//正在服务
    private static final String stateNull = "";//所有订单
    private static final String refounding = "-2";//退款中
    private static final String refounded = "-3";//已退款
    private Button btnUnPay;//待支付
    private Button btnUnProcess;//未处理
    private Button btnProcessing;//服务中
    private Button btnUnEvaluate;//未评价
    private Button btnAll;//全部的订单
    private ImageView ivUnPay;//下横线
    private ImageView ivUnProcess;
    private ImageView ivProcessing;
    private ImageView ivUnEvaluate;
    private ImageView ivAll;
    private ListView lvClean;
    private String userId;
    private SpManager spManager;
    /**
     * Replaced on each successful reply together with the adapter, so the item click at a given
     * position reads the same order that the row shows.
     */
    private ArrayList<CleaningOrderBean.orderData> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * The layout is inflated, the views looked up and the listeners attached here rather than in
     * onCreate, so all of it is redone each time the screen resumes, for example on coming back
     * from the detail screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setContentView(R.layout.activity_my_cleaning_order);
        showLeftButton();
        setTitleName(getResources().getString(R.string.cleaning_order));
        spManager = SpManager.getInstance(this);
        // The user id is read from SpManager on each resume and sent with every request.
        userId = spManager.getUserId();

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
        lvClean = (ListView) findViewById(R.id.lv_clean_order);

        btnUnPay.setOnClickListener(this);
        btnUnProcess.setOnClickListener(this);
        btnProcessing.setOnClickListener(this);
        btnUnEvaluate.setOnClickListener(this);
        btnAll.setOnClickListener(this);

        lvClean.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), HomeCleanDetailActivity.class);
                // The row position is used directly as an index into dataList.
                intent.putExtra("orderid", dataList.get(position).orderid);
                startActivity(intent);
            }
        });
        // Every resume reloads the unpaid filter, whatever tab was picked before leaving.
        requestServer(state1);
    }

    /**
     * Posts a form field named userData holding JSON such as {"bizCode":...,
     * "data":{"orderstate":"2","userid":...}}; the callbacks replace the list contents when the
     * reply arrives.
     */
    private void requestServer(String orderState) {
        JSONObject userData = null;
        try {
            userData = new JSONObject();
            userData.put("bizCode", NetConstants.BizCode_CleaningOrderState);
            JSONObject data = new JSONObject();
            data.put("orderstate", orderState);
            data.put("userid", userId);
            userData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post()
                .url("http://203.0.113.10:8080/HomeService/dataService.html")
                .addParams("userData", userData.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network error the adapter is removed, so rows from the previously
                        // selected filter are not left under the newly highlighted tab.
                        lvClean.setAdapter(null);
                        Toast.makeText(MyCleaningOrderActivity.this, "获取订单失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        CleaningOrderBean orderBean = gson.fromJson(response, CleaningOrderBean.class);
                         // Gson fills the bean's data field from the JSON reply; the empty view is
                         // attached here, so it shows whenever the new list has no rows.
                         dataList = orderBean.data;
                        lvClean.setEmptyView(findViewById(R.id.iv_empty));
                        lvClean.setAdapter(new MylistAdapter(dataList));
                    }
                });
    }

    /**
     * Each tab shows its own underline, hides the other four and requests its code: unpaid sends
     * 1, unprocessed 2, processing 5, unevaluated 3 and the all tab sends stateNull.
     */
    @Override
    public void onClick(View v) {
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
        }
    }

    /**
     * 判断订单状态
     */
    public String judgeState(String stateChar) {
        // Maps a state code to its string resource by exact match; a code outside the eight known
        // ones, such as "7", is returned unchanged and shown as is, and null is returned as null.
        if (state1.equals(stateChar)) {
            stateChar = getResources().getString(R.string.wait_pay);
        } else if (state2.equals(stateChar)) {
            stateChar = getResources().getString(R.string.submit_order);
        } else if (state5.equals(stateChar)) {
            stateChar = getResources().getString(R.string.room_service);
        } else if (state3.equals(stateChar)) {
            stateChar = getResources().getString(R.string.finished_servie);
        } else if (state4.equals(stateChar)) {
            stateChar = getResources().getString(R.string.evaluated);
        } else if (state_1.equals(stateChar)) {
            stateChar = getResources().getString(R.string.order_cancle);
        } else if (refounding.equals(stateChar)) {
            stateChar = getResources().getString(R.string.refounding);
        } else if (refounded.equals(stateChar)) {
            stateChar = getResources().getString(R.string.refounded);
        }
        return stateChar;
    }

    /**
     * Keeps its own reference to the list it was built with; getItem and getItemId both return the
     * position, so order data is looked up by index.
     */
    class MylistAdapter extends BaseAdapter {
        ArrayList<CleaningOrderBean.orderData> dataList;

        public MylistAdapter(ArrayList<CleaningOrderBean.orderData> dataList) {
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

        /**
         * Rows are recycled through the ViewHolder stored as the view's tag, so the lookups by id
         * run only when a new row is inflated; all five fields are rewritten every time, so a
         * recycled row never keeps an earlier order's text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            CleaningOrderBean.orderData orderData = dataList.get(position);
            String orderid = orderData.orderid;
            String state = orderData.state;
            String addtime = orderData.addtime;
            String cleanPrice = orderData.clean_price;

            String stateChar = judgeState(state);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_cleaning_order, null);

                holder.tvOrderid = (TextView) convertView.findViewById(R.id.tv_orderid);
                holder.tvState = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvOrderid.setText(orderid);
            holder.tvState.setText(stateChar);
            // The address column always shows the fixed community_location string, not anything
            // taken from the order.
            holder.tvAddress.setText(getResources().getString(R.string.community_location));
            holder.tvTime.setText(addtime);
            holder.tvPrice.setText(cleanPrice);

            return convertView;
        }
    }

    /**
     * Holds a row's five text views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView tvOrderid;
        TextView tvState;
        TextView tvAddress;
        TextView tvTime;
        TextView tvPrice;
    }

    /**
     * True shows the image; false uses INVISIBLE rather than GONE, so the hidden underlines keep
     * their space and the tab row does not shift.
     */
    public void setImageHide(ImageView iv, Boolean bool) {
        if (bool) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.INVISIBLE);
        }
    }
}
