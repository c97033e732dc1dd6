/*
 * Shows a user's repair requests in two tabs, private and public, fetched together by one form
 * POST whose userData field carries a Gson-serialised list request built from the stored user
 * name. onResume looks up the views, attaches listeners and sends that request; each tab button
 * switches the visible list, sets clickID and sends the same request again. The response stores
 * both lists but binds only the one clickID names at the moment it arrives, or shows the no-data
 * layout if that list is empty. Rows open detail, evaluation or a confirm dialog, and confirming
 * goes through the Handler to a separate confirm request whose success sends the list request
 * again.
 */
package com.calnonor.intelligent.communit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.requestbean.RepairListRequestBean;
import com.calnonor.intelligent.communit.servicebean.RepairListReturnBean;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelligent.communit.utils.URLDecodeUtils;
import com.calnonor.intelliproperty.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.apache.http.NameValuePair;

public class FacilityRepairActivity extends BaseActivity {

    /**
     * Kept so initDialog can build its Dialog on this Activity instead of on the application
     * context.
     */
    private Context context;
    private Button btnPublic;
    private Button btnPrivate;
    private ImageView ivPrivate;
    private ImageView ivPublic;
    private ListView lvPriRepair;
    private ListView lvPubRepair;
    private MyPriListAdapter myPriListAdapter;
    private MyPubListAdapter myPubListAdapter;
    /**
     * Selected tab: 0 means private, 1 means public. It starts at 0, so the first response fills
     * the private list. The response handler reads it when the reply arrives, not when the request
     * was sent.
     */
    private int clickID = 0;
    /**
     * Both lists are replaced wholesale by every non-empty response. The adapters and item click
     * listeners read these fields at call time, so row positions always index the lists from the
     * latest response.
     */
    private ArrayList<RepairListReturnBean.DataBean.PrivateListBean> privateList;
    private ArrayList<RepairListReturnBean.DataBean.PublicListBean> publicList;
    /**
     * Read once in onCreate. Every list request uses this copy, while the confirm request reads
     * the preference again.
     */
    private String userName;
    private SpManager spManager;
    /**
     * One empty-state layout shared by both tabs.
     */
    private LinearLayout noDataLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_repair);
        context = this;
        showLeftButton();
        setTitleName(getResources().getString(R.string.facility_repair));
        // Preferences must be loaded here because onResume, which runs after onCreate, builds the
        // first request from userName.
        spManager = SpManager.getInstance(this);
        userName = spManager.getUserName();
    }

    /**
     * Looks up the views and attaches all click listeners. It runs from onResume, so each resume
     * replaces the listeners with new instances.
     */
    private void initView() {
        btnPublic = (Button) findViewById(R.id.btn_public);
        btnPrivate = (Button) findViewById(R.id.btn_private);
        ivPrivate = (ImageView) findViewById(R.id.iv_private);
        ivPublic = (ImageView) findViewById(R.id.iv_public);
        lvPriRepair = (ListView) findViewById(R.id.lv_pri_facility_repair);
        lvPubRepair = (ListView) findViewById(R.id.lv_pub_facility_repair);
        noDataLL = (LinearLayout) findViewById(R.id.ll_no_data);

        // The add control from the base title bar opens the submission screen. The list reloads
        // when this Activity resumes afterwards.
        getAdd().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SubmitRepairActivity.class));
            }
        });
        btnPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab highlight and list visibility change before the request is sent, so the
                // switch shows at once whether or not a reply comes back.
                btnPublic.setTextColor(getResources().getColor(R.color.black));
                btnPrivate.setTextColor(getResources().getColor(R.color.seaGreen));
                ivPrivate.setVisibility(View.VISIBLE);
                ivPublic.setVisibility(View.INVISIBLE);
                lvPubRepair.setVisibility(View.GONE);
                lvPriRepair.setVisibility(View.VISIBLE);
                // Must be set before requestData, because the response handler checks clickID to
                // decide which list to fill.
                clickID = 0;
                // The request body is the same for both tabs. The server returns both lists, and
                // only clickID decides which one is shown.
                RepairListRequestBean postBean = new RepairListRequestBean();
                postBean.bizCode = NetConstants.BizCode_GetRepairList;
                RepairListRequestBean.PostData postData = new RepairListRequestBean().new PostData();
                postData.userName = userName;
                postBean.data = postData;
                String postJson = new Gson().toJson(postBean);
                requestData(postJson);
            }
        });
        btnPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPrivate.setTextColor(getResources().getColor(R.color.black));
                btnPublic.setTextColor(getResources().getColor(R.color.seaGreen));
                ivPrivate.setVisibility(View.INVISIBLE);
                ivPublic.setVisibility(View.VISIBLE);
                lvPubRepair.setVisibility(View.VISIBLE);
                lvPriRepair.setVisibility(View.GONE);
                // Set before the request for the same reason as in the private tab handler.
                clickID = 1;
                RepairListRequestBean postBean = new RepairListRequestBean();
                postBean.bizCode = NetConstants.BizCode_GetRepairList;
                RepairListRequestBean.PostData postData = new RepairListRequestBean().new PostData();
                postData.userName = userName;
                postBean.data = postData;
                String postJson = new Gson().toJson(postBean);
                requestData(postJson);
            }
        });
        lvPriRepair.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), RepairDetailActivity.class);
                // position indexes privateList, the same list whose size the adapter reports, so
                // row N opens the detail for privateList entry N.
                String repairid = privateList.get(position).repairid;
                intent.putExtra("repairid", repairid);
                startActivity(intent);
            }
        });
        lvPubRepair.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), RepairDetailActivity.class);
                // Same lookup as the private list, but against publicList.
                String repairid = publicList.get(position).repairid;
                intent.putExtra("repairid", repairid);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView runs on every resume before the request, so the view references exist when the
        // response handler touches lvPriRepair, lvPubRepair and noDataLL.
        initView();
        // clickID is left unchanged, so returning from a detail, evaluation or submit screen
        // refreshes whichever tab was chosen last.
        RepairListRequestBean postBean = new RepairListRequestBean();
        postBean.bizCode = NetConstants.BizCode_GetRepairList;
        RepairListRequestBean.PostData postData = new RepairListRequestBean().new PostData();
        postData.userName = userName;
        postBean.data = postData;

        String postJson = new Gson().toJson(postBean);
        requestData(postJson);

    }

    /**
     * Posts postJson as the single form field userData and handles the reply in the callback. Tab
     * clicks, onResume and the confirm success path all call this method with the same kind of
     * payload.
     */
    private void requestData(String postJson) {
        PostFormBuilder formBuilder = OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/HomeService/dataService.html")
                .addParams("userData", postJson);
        RequestCall requestCall = formBuilder.build();

        // onError is empty, so after a failed request the lists and the no-data layout keep
        // whatever state they already had.
        requestCall.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                RepairListReturnBean repairListBean = new Gson().fromJson(
                        response, RepairListReturnBean.class);
                // An absent or empty data array returns early and leaves the screen untouched. It
                // does not show the no-data layout.
                if (repairListBean.data == null || repairListBean.data.isEmpty()) {
                    return;
                }
                // Only the first element is read; it carries both the private and the public list.
                RepairListReturnBean.DataBean dataBean = repairListBean.data.get(0);
                privateList = dataBean.PrivateList;
                publicList = dataBean.PublicList;

                // Only the selected tab is rebuilt; the other list is stored but not bound. For
                // example, with clickID 1 and an empty public list, lvPubRepair is hidden and
                // noDataLL is shown, while lvPriRepair is left as it was.
                if (clickID == 0) {
                    if (privateList.isEmpty()) {
                        lvPriRepair.setVisibility(View.GONE);
                        noDataLL.setVisibility(View.VISIBLE);
                    } else {
                        // A new adapter is set on each response, so the ListView reads getCount
                        // and the rows again from the freshly stored list.
                        myPriListAdapter = new MyPriListAdapter();
                        lvPriRepair.setAdapter(myPriListAdapter);
                        lvPriRepair.setVisibility(View.VISIBLE);
                        noDataLL.setVisibility(View.GONE);
                    }
                }
                if (clickID == 1) {
                    if (publicList.isEmpty()) {
                        lvPubRepair.setVisibility(View.GONE);
                        noDataLL.setVisibility(View.VISIBLE);
                    } else {
                        myPubListAdapter = new MyPubListAdapter();
                        lvPubRepair.setAdapter(myPubListAdapter);
                        lvPubRepair.setVisibility(View.VISIBLE);
                        noDataLL.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Binds privateList entries to item_facility_repair rows. It reads the outer field on every
     * call, so it reflects the latest response.
     */
    class MyPriListAdapter extends BaseAdapter {
        private String contactname;
        private String orderid;
        private String repairid;
        private String addtime;
        private String serviceuer;
        private String servicetel;
        private String status;

        @Override
        public int getCount() {
            return privateList.size();
        }

        @Override
        public RepairListReturnBean.DataBean.PrivateListBean getItem(int position) {
            return privateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A newly inflated row stores its ViewHolder in the tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_facility_repair, null);
                holder.tvOrderid = (TextView) convertView
                        .findViewById(R.id.tv_repair_orderid);
                holder.tvStatus = (TextView) convertView
                        .findViewById(R.id.tv_repair_status);
                holder.tvPerson = (TextView) convertView
                        .findViewById(R.id.tv_repair_person);
                holder.tvTheme = (TextView) convertView
                        .findViewById(R.id.tv_repair_theme);
                holder.tvLocation = (TextView) convertView
                        .findViewById(R.id.tv_repair_location);
                holder.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_repair_content);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.tv_repair_time);
                holder.btnEvaluate = (Button) convertView
                        .findViewById(R.id.btn_evaluate);
                holder.rlEvaluate = (RelativeLayout) convertView
                        .findViewById(R.id.rl_evaluate);
                holder.btnConfirmFinish = (Button) convertView
                        .findViewById(R.id.btn_confirm_finish);
                holder.rlConfirmFinish = (RelativeLayout) convertView
                        .findViewById(R.id.rl_confirm_finish);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final RepairListReturnBean.DataBean.PrivateListBean privateListBean = getItem(position);
            // These fields end up holding only the values of the row bound last. The click
            // handlers below capture privateListBean instead, so each button acts on its own row.
            repairid = privateListBean.repairid;
            orderid = privateListBean.oderid;
            addtime = privateListBean.addtime;
            serviceuer = privateListBean.serviceuer;
            servicetel = privateListBean.servicetel;
            status = privateListBean.status;
            contactname = privateListBean.contactName;
            holder.tvOrderid.setText(privateListBean.oderid);
            holder.tvStatus.setText(privateListBean.status);
            // Contact name and content are passed through URLDecodeUtils.decode before display;
            // the other fields are shown as received.
            holder.tvPerson.setText(URLDecodeUtils.decode(privateListBean.contactName));
            holder.tvTheme.setText(privateListBean.repairType);
            // Location is built from the stored building and home numbers, so every row shows the
            // same text whatever repair it describes.
            holder.tvLocation.setText(spManager.getBuildNum() + spManager.getHomenum());
            holder.tvContent.setText(URLDecodeUtils.decode(privateListBean.content));
            holder.tvTime.setText(addtime);
            // Both branches set visibility because a recycled row may carry the previous row's
            // state. The confirm row appears only for the first status literal and the evaluate
            // row only for the second; any other status hides both rows.
            if ("处理中".equals(privateListBean.status)) {
                holder.rlConfirmFinish.setVisibility(View.VISIBLE);
            } else {
                holder.rlConfirmFinish.setVisibility(View.GONE);
            }
            // The listener is attached again on every bind, so a recycled row's button uses this
            // row's repairid and not the one it was first inflated for.
            holder.btnConfirmFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initDialog(privateListBean.repairid);
                }
            });
            if ("处理完成".equals(privateListBean.status)) {
                holder.rlEvaluate.setVisibility(View.VISIBLE);
            } else {
                holder.rlEvaluate.setVisibility(View.GONE);
            }
            // Sends the row's ids, add time and service contact as extras to the evaluation
            // screen.
            holder.btnEvaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), RepairJudgeActivity.class);
                    String repairid = privateListBean.repairid;
                    String orderid = privateListBean.oderid;
                    String addtime = privateListBean.addtime;
                    String serviceuer = privateListBean.serviceuer;
                    String servicetel = privateListBean.servicetel;
                    intent.putExtra("repairid", repairid);
                    intent.putExtra("orderid", orderid);
                    intent.putExtra("addtime", addtime);
                    intent.putExtra("serviceuer", serviceuer);
                    intent.putExtra("servicetel", servicetel);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Does the same binding as the private adapter, but over publicList, with the same status
     * rules and the same evaluation extras.
     */
    class MyPubListAdapter extends BaseAdapter {
        private String repairid;
        private String orderid;
        private String addtime;
        private String serviceuer;
        private String servicetel;

        @Override
        public int getCount() {
            return publicList.size();
        }

        @Override
        public RepairListReturnBean.DataBean.PublicListBean getItem(int position) {
            return publicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_facility_repair, null);
                holder.tvOrderid = (TextView) convertView
                        .findViewById(R.id.tv_repair_orderid);
                holder.tvStatus = (TextView) convertView
                        .findViewById(R.id.tv_repair_status);
                holder.tvPerson = (TextView) convertView
                        .findViewById(R.id.tv_repair_person);
                holder.tvTheme = (TextView) convertView
                        .findViewById(R.id.tv_repair_theme);
                holder.tvLocation = (TextView) convertView
                        .findViewById(R.id.tv_repair_location);
                holder.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_repair_content);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.tv_repair_time);
                holder.btnEvaluate = (Button) convertView
                        .findViewById(R.id.btn_evaluate);
                holder.rlEvaluate = (RelativeLayout) convertView
                        .findViewById(R.id.rl_evaluate);
                holder.btnConfirmFinish = (Button) convertView
                        .findViewById(R.id.btn_confirm_finish);
                holder.rlConfirmFinish = (RelativeLayout) convertView
                        .findViewById(R.id.rl_confirm_finish);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final RepairListReturnBean.DataBean.PublicListBean publicListBean = getItem(position);
            // As in the private adapter, these fields keep only the last bound row. The handlers
            // below read publicListBean directly.
            repairid = publicListBean.repairid;
            orderid = publicListBean.oderid;
            addtime = publicListBean.addtime;
            servicetel = publicListBean.servicetel;
            serviceuer = publicListBean.serviceuer;
            holder.tvOrderid.setText(orderid);
            holder.tvStatus.setText(publicListBean.status);
            // An empty decoded name sets an empty string explicitly, which clears any name left on
            // a recycled row.
            if (TextUtils.isEmpty(URLDecodeUtils.decode(publicListBean.contactName))) {
                holder.tvPerson.setText("");
            } else {
                holder.tvPerson.setText(URLDecodeUtils.decode(publicListBean.contactName));
            }
            holder.tvTheme.setText(publicListBean.repairType);
            holder.tvLocation.setText(spManager.getBuildNum() + spManager.getHomenum());
            holder.tvContent.setText(URLDecodeUtils.decode(publicListBean.content));
            holder.tvTime.setText(addtime);
            // Visibility is set in both branches for the same recycled-row reason as in the
            // private adapter.
            if ("处理中".equals(publicListBean.status)) {
                holder.rlConfirmFinish.setVisibility(View.VISIBLE);
            } else {
                holder.rlConfirmFinish.setVisibility(View.GONE);
            }

            // The listener is attached again on every bind so a recycled row confirms its own
            // repairid.
            holder.btnConfirmFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initDialog(publicListBean.repairid);
                }
            });
            if ("处理完成".equals(publicListBean.status)) {
                holder.rlEvaluate.setVisibility(View.VISIBLE);
            } else {
                holder.rlEvaluate.setVisibility(View.GONE);
            }

            holder.btnEvaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), RepairJudgeActivity.class);
                    intent.putExtra("repairid", publicListBean.repairid);
                    intent.putExtra("orderid", publicListBean.oderid);
                    intent.putExtra("addtime", publicListBean.addtime);
                    intent.putExtra("servicetel", publicListBean.servicetel);
                    intent.putExtra("serviceuer", publicListBean.serviceuer);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views. Both adapters use it because both inflate the same layout.
     */
    static class ViewHolder {
        RelativeLayout rlEvaluate;
        TextView tvOrderid;
        TextView tvStatus;
        TextView tvPerson;
        TextView tvTheme;
        TextView tvLocation;
        TextView tvContent;
        TextView tvTime;
        Button btnEvaluate;
        RelativeLayout rlConfirmFinish;
        Button btnConfirmFinish;
    }
    /**
     * Asks the user to confirm before repairid is marked finished. The dialog does no network work
     * itself; it only passes repairid on to handler.
     */
    protected void initDialog(final String repairid) {
        // A translucent, title-less theme, so only the dialog_layout box from alert_dialog is
        // visible.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);

        LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
        // Width is two thirds of MyApplication.screenWidth using integer division; for example,
        // 1080 gives 2160 / 3 = 720 pixels. Height follows the content.
        layoutParams.width = MyApplication.screenWidth * 2 / 3;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogLayout.setLayoutParams(layoutParams);

        ((TextView) dialog.findViewById(R.id.dialog_title)).setText("是否确认完成？");
        // Only the title is used, so the message view is hidden.
        View dialogMessage = dialog.findViewById(R.id.dialog_message);
        dialogMessage.setVisibility(View.GONE);

        // Cancel only closes the dialog; nothing is sent.
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // repairid travels in obj, and the what code selects the confirm branch in
                // handleMessage. The message is queued, so the request starts after this click
                // returns.
                Message msg = new Message();
                msg.obj = repairid;
                msg.what = R.id.msg_confirm_finish;
                handler.sendMessage(msg);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // Confirms a repair as finished, then reloads the repair list on success
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what code are ignored.
            if (msg.what == R.id.msg_confirm_finish) {
                String repairid = (String) msg.obj;
                Map<String, String> map = new HashMap<String, String>();
                // The user name is read fresh from preferences. Parameters packs it with repairid
                // under the confirm-finish business code.
                map.put("userName",spManager.getUserName());
                map.put("repairid",repairid);
                List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_ConfirmRepairFinish, map);
                new NetManager().httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params,
                        null, new PropertyHttpCallback(FacilityRepairActivity.this,false) {
                            @Override
                            protected void onSuccessed(ResultData resultData) {
                                // super.onSuccessed runs first, so the base callback does its
                                // handling before any reload.
                                super.onSuccessed(resultData);
                                // Only a result code equal to ResultCode_Successed sends the list
                                // request again. The reload uses the current clickID, so the tab
                                // the user is on is the one refreshed.
                                if (resultData.getResultCode().equals(NetConstants.ResultCode_Successed)) {
                                    RepairListRequestBean postBean = new RepairListRequestBean();
                                    postBean.bizCode = NetConstants.BizCode_GetRepairList;
                                    RepairListRequestBean.PostData postData = new RepairListRequestBean().new PostData();
                                    postData.userName = userName;
                                    postBean.data = postData;
                                    String postJson = new Gson().toJson(postBean);
                                    requestData(postJson);

                                }
                            }
                        });

            }
        }
    };
}
