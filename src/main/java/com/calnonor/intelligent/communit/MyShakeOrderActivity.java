/*
 * Shows the current user's shake orders in a list. onCreate binds the list and the empty-state
 * text, then calls requestServer. requestServer posts a JSON body whose bizCode is
 * NetConstants.BizCode_ShakingGetOrder and whose data carries the user name from SpManager. The
 * asynchronous response's data array goes straight into MyListAdapter, which reads each row's
 * fields from the JSON on every getView call. After a response is parsed, only one of the list and
 * the empty text is visible.
 */
package com.calnonor.intelligent.communit;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShakeOrderActivity extends BaseActivity {

    private ListView lvShakeList;
    private TextView tvEmpty;
    private SpManager spManager;

    /**
     * Labels for the status column: row state "0" gets UN_USED and every other value gets USED.
     */
    private static final String UN_USED = "未使用";
    private static final String USED = "已使用";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shake_order);
        spManager = SpManager.getInstance(this);
        showLeftButton();
        setTitleName(getResources().getString(R.string.mine_shake));

        lvShakeList = (ListView) findViewById(R.id.lv_shake_list);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);

        // This runs only from onCreate, so the list loads once per creation and not again on
        // resume.
        requestServer();
    }

    private void requestServer() {
        JSONObject userData = new JSONObject();
        try {
            userData.put("bizCode", NetConstants.BizCode_ShakingGetOrder);
            JSONObject data = new JSONObject();
            data.put("userName", spManager.getUserName());
            userData.put("data", data);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        RequestParams rp = new RequestParams();
        // The whole request JSON is sent as one form field named userData.
        rp.addBodyParameter("userData", userData.toString());
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/HomeService/dataService.html", rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                System.out.println("arg0.result========================" + arg0.result);
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    // getJSONArray throws when data is missing or is not an array, and the catch
                    // below then shows the empty text.
                    final JSONArray dataArray = jsonObject.getJSONArray("data");

                    // An array of length 0 takes the else branch, which hides the list and shows
                    // tvEmpty.
                    if (dataArray != null && dataArray.length() != 0) {
                        lvShakeList.setVisibility(View.VISIBLE);
                        tvEmpty.setVisibility(View.GONE);
                        lvShakeList.setAdapter(new MyListAdapter(dataArray));
                    } else {
                        lvShakeList.setVisibility(View.GONE);
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    lvShakeList.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }
        });

    }

    /**
     * Wraps the parsed JSON array directly, without copying it into beans; rows are turned into
     * text lazily in getView.
     */
    class MyListAdapter extends BaseAdapter {
        JSONArray dataArray = null;

        public MyListAdapter(JSONArray dataArray) {
            this.dataArray = dataArray;
        }

        @Override
        public int getCount() {
            return dataArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row object, so any caller that needs the row
            // data must read dataArray.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row recycling: a view is inflated and its five TextViews are cached in a ViewHolder
            // tag only when convertView is null; otherwise the cached holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(MyShakeOrderActivity.this.getApplicationContext(), R.layout.item_my_shake_list, null);

                holder.tvStore = (TextView) convertView.findViewById(R.id.tv_store);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tvTradename = (TextView) convertView.findViewById(R.id.tv_tradename);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tvCDKey = (TextView) convertView.findViewById(R.id.tv_cdkey);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                JSONObject data = dataArray.getJSONObject(position);
                // optString returns an empty string for absent keys, so missing fields show as
                // blank instead of throwing.
                String merName = data.optString("merName");
                String merTitle = data.optString("merTitle");
                String state = data.optString("state");
                String exchangeCode = data.optString("exchange_code");
                String money = data.optString("money");

                // Example: state "0" shows UN_USED, while "1", an absent state ("") or any other
                // value shows USED.
                if ("0".equals(state)) {
                    state = UN_USED;
                } else {
                    state = USED;
                }

                holder.tvStore.setText(merName);
                holder.tvStatus.setText(state);
                holder.tvTradename.setText(merTitle);
                // The money value is shown exactly as received with a yen sign in front, e.g.
                // "12.5" becomes "¥12.5"; no number formatting is applied.
                holder.tvPrice.setText("¥" + money);
                holder.tvCDKey.setText(exchangeCode);

            } catch (JSONException e1) {
                // Only getJSONObject can throw here, when the element at position is not an
                // object; the row then keeps whatever text the recycled view already had.
                e1.printStackTrace();
            }
            return convertView;
        }

    }

    static class ViewHolder {
        TextView tvStore;
        TextView tvStatus;
        TextView tvTradename;
        TextView tvPrice;
        TextView tvCDKey;
    }
}
