/*
 * Shows the user's coin balance and the history of coin changes. onCreate puts the balance cached
 * in SpManager on screen at once, then fires two independent requests. requestCoins fetches the
 * current balance through NetManager and writes it to both the TextView and the cache, while
 * requestServer fetches the history with xUtils HttpUtils. The history reply is parsed by Gson,
 * reversed and handed to MyListAdapter, which builds each row's title with judgeOperate and its
 * sign and color with judgeCountType. The two replies touch different views, so the order in which
 * they arrive does not matter.
 */
package com.calnonor.intelligent.communit;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jay.commons.net.NetManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.servicebean.MyCoinRecordBean;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCoinRecordActivity extends BaseActivity {
    /**
     * Row titles chosen by judgeOperate from the operate code; CLEAN doubles as the title for any
     * code it does not recognize.
     */
    private static final String CLEAN = "支付保洁订单";
    private static final String SHARE_MERCHANT = "分享商家";
    private static final String HOUSE = "物业缴费";
    private static final String SIGNIN = "签到赠送微豆";
    private static final String CARWASHING = "支付洗车订单";
    private SpManager spManager;
    private ListView lvCoin;
    private TextView totalCoins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coin_record);
        spManager = SpManager.getInstance(this);
        showLeftButton();
        setTitleName(getResources().getString(R.string.mine_coin_record));


        lvCoin = (ListView) findViewById(R.id.lv_coin_record);
        totalCoins = (TextView) findViewById(R.id.total_coins);

        // The cached balance fills the view before the network reply arrives, and that reply
        // overwrites it on success.
        totalCoins.setText(spManager.getCoin());

        requestCoins();
        requestServer();


    }

    private void requestCoins() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", spManager.getUserId());
        // Sends userid under business code 1110 through Parameters.getRequsetJson, while the
        // history request identifies the user by user name instead.
        List<NameValuePair> params = Parameters.getRequsetJson("1110", map);
        NetManager netManager = new NetManager();
        netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null, new PropertyHttpCallback(this, true) {
            @Override
            protected void onSuccessed(ResultData resultData) {
                super.onSuccessed(resultData);
                // Only a success result code updates anything; the coin value is taken from the
                // first row of the result data and saved back to SpManager, so the next visit
                // starts from it.
                if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
                    totalCoins.setText(resultData.getResultData().get(0).get("coin"));
                    spManager.setCoin(resultData.getResultData().get(0).get("coin"));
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
     * 自己的URL请求
     */
    private void requestServer() {
        // Builds {"bizCode":..., "data":{"username":...}} and posts it as the body field userData.
        JSONObject userData = new JSONObject();
        try {
            userData.put("bizCode", NetConstants.BizCode_GetCalnonorRecord);
            JSONObject data = new JSONObject();
            data.put("username", spManager.getUserName());
            userData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userData", userData.toString());
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/HomeService/dataService.html", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                System.out.println("result========================================" + result);
                Gson gson = new Gson();
                MyCoinRecordBean recordBean = gson.fromJson(result, MyCoinRecordBean.class);
                ArrayList<MyCoinRecordBean.coinData> dataList = recordBean.data;
                ArrayList<MyCoinRecordBean.coinData> newDataList = new ArrayList<MyCoinRecordBean.coinData>();
                // Inserting each entry at index 0 reverses the server's order, so a reply of a, b,
                // c is listed as c, b, a.
                for (int i = 0; i < dataList.size(); i++) {
                    newDataList.add(0, dataList.get(i));
                }
                // With the empty view attached, a reply with no entries shows the empty image
                // instead of a blank list.
                lvCoin.setEmptyView(findViewById(R.id.iv_empty));
                lvCoin.setAdapter(new MyListAdapter(newDataList));
            }

            // Failures are ignored: no adapter or empty view is set, so the screen keeps whatever
            // it showed before.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    class MyListAdapter extends BaseAdapter {
        ArrayList<MyCoinRecordBean.coinData> newDataList;

        public MyListAdapter(ArrayList<MyCoinRecordBean.coinData> newDataList) {
            this.newDataList = newDataList;
        }

        @Override
        public int getCount() {
            return newDataList.size();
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
         * Views are reused through the ViewHolder tag; title, time and count are rewritten for
         * every position, including the count's color, so a recycled row never keeps the previous
         * entry's color.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_my_coin_record_list, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_operate);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyCoinRecordBean.coinData coinData = newDataList.get(position);
            String operate = coinData.operate;//动态类型
            String merName = coinData.merName;//商家名称
            String addtime = coinData.addtime;//增加时间
            String calcType = coinData.calcType;//计算方式
            String coinNum = coinData.coinNum;//微豆数量
            String giveaway = coinData.giveaway;//赠送
            String title = judgeOperate(operate, merName);
            holder.tvTitle.setText(title);
            holder.tvTime.setText(addtime);
            Boolean bool = judgeCountType(calcType);
            // An ADD entry shows as a plus sign and the count in red, and anything else as a minus
            // sign and the count in black; for example, coinNum 5 with calcType ADD reads + 5.
            if (bool) {
                holder.tvCount.setText("+ " + coinNum);
                holder.tvCount.setTextColor(Color.RED);
            } else {
                holder.tvCount.setText("- " + coinNum);
                holder.tvCount.setTextColor(Color.BLACK);
            }
            return convertView;
        }
    }

    /**
     * 判断计算方式
     */
    public Boolean judgeCountType(String calcType) {
        // Only the exact string ADD gives true; null, lower-case add or any other value counts as
        // a deduction.
        Boolean bool = false;
        if ("ADD".equals(calcType)) {
            bool = true;
        } else {
            bool = false;
        }
        return bool;
    }

    /**
     * 判断动作类型
     */
    public String judgeOperate(String operate, String merName) {
        // Exact matches on the operate code pick the title; SHARE_MERCHANT adds the merchant name
        // in full-width parentheses, where a null merName is concatenated as the text null, and
        // every unmatched code, null included, falls through to CLEAN.
        String title = "";
        if ("SIGNIN".equals(operate)) {
            title = SIGNIN;
        } else if ("SHARE_MERCHANT".equals(operate)) {
            title = SHARE_MERCHANT + "（" + merName + "）";
        } else if ("HOUSE".equals(operate)) {
            title = HOUSE;
        } else if ("CARWASHING".equals(operate)) {
            title = CARWASHING;
        } else {
            title = CLEAN;
        }
        return title;
    }

    /**
     * Caches a row's three text views as the row's tag.
     */
    static class ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvCount;
    }
}
