/*
 * Lets the user rate and comment on a finished repair. onCreate fills the order number, time and
 * handler details from intent extras, and a RatingBar keeps rate and the grade label in step. The
 * submit button sends user name, repair id, comment and stars under the judge business code. A
 * successful reply shows a confirmation toast and closes the screen; an empty comment is refused
 * before any request.
 */
package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * @类名: RepairJudgeActivity.java
 * @功能描述: 报修评价页面
 */
public class RepairJudgeActivity extends BaseActivity {
	private SpManager sp;
	/**
	 * Holds the last toast shown, so the empty-comment warning and the success message both go
	 * through this field.
	 */
	protected Toast toast;
	private String repairid;
	private String rate = "0.0";// 未点评分时按tv_grade的初值提交
	private EditText etFeel;
	private String comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_judge);
		
		sp = SpManager.getInstance(this);
		
		showLeftButton();
		setTitleName(getResources().getString(R.string.judgement));
		Intent intent = getIntent();
		// repairid is kept in a field because the submit click needs it later; the other extras
		// are only displayed.
		repairid = intent.getStringExtra("repairid");
		String orderid = intent.getStringExtra("orderid");
		String addtime = intent.getStringExtra("addtime");
		String serviceuer = intent.getStringExtra("serviceuer");
		String servicetel = intent.getStringExtra("servicetel");		
		
		TextView tvOrderId = (TextView) findViewById(R.id.tv_repair_orderid);
		tvOrderId.setText(orderid);
		TextView tvTime = (TextView) findViewById(R.id.tv_repair_time);
		tvTime.setText(addtime);
		TextView tvProcessor = (TextView) findViewById(R.id.tv_repair_processor);
		// A null or empty processor name blanks the label; in both branches the layout's default
		// text is replaced.
		if (TextUtils.isEmpty(serviceuer)) {
			tvProcessor.setText("");
		}else {
			tvProcessor.setText(serviceuer);
		}
		TextView tvProcessorTel = (TextView) findViewById(R.id.tv_repair_processortel);
		if (TextUtils.isEmpty(servicetel)) {
			tvProcessorTel.setText("");
		}else {
			tvProcessorTel.setText(servicetel);
		}
		final TextView tvGrade = (TextView) findViewById(R.id.tv_grade);
		etFeel = (EditText) findViewById(R.id.et_feel);
		RatingBar rbJudge = (RatingBar) findViewById(R.id.rating_judge);
		rbJudge.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {			
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				
				// The float rating is sent as its string form, e.g. 3.5 becomes "3.5", and the
				// same text is shown in tv_grade. fromUser is not checked, so any rating change
				// updates both.
				rate = String.valueOf(rating);
				tvGrade.setText(rate);
			}
		});
		
		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				comment = etFeel.getText().toString();
				// Only a completely empty comment is refused; whitespace alone passes and is
				// submitted.
				if (comment.isEmpty()) {
					toast = Toast.makeText(RepairJudgeActivity.this, "评价内容不能为空", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else {
					Map<String, String> submitMap = new HashMap<String, String>();
					submitMap.put("userName", sp.getUserName()); 
					submitMap.put("repairid", repairid);
					submitMap.put("comment", comment);
					submitMap.put("stars", rate);
					submitData(submitMap);	
				}
			}
		});

	}

	/*
	 * 根据地址发起网络请求,提交评价
	 */
	protected void submitData(Map<String, String> submitMap) {
		// Parameters wraps the map under the judge business code, and it is posted to the same
		// data service the detail screen queries.
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_ConfirmRepairJudge, submitMap);

		NetManager mNetManager = new NetManager();
		String url = "http://203.0.113.10:8080/HomeService/dataService.html";
		mNetManager.httpPost(url, null, params, null,
				new PropertyHttpCallback(this,true) {
					protected void onSuccessed(ResultData resultData) {
						super.onSuccessed(resultData);
						if (NetConstants.ResultCode_Successed.equals(resultData.getResultCode())) {							
							toast = Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
							// finish runs only on the success code, so on any other result the
							// user stays here with the form intact and can resubmit.
							finish();							
						}	
					}

					@Override
					protected void onFailed(String resultCode, String msg) {
						// Failures get only the base callback's handling.
						super.onFailed(resultCode, msg);
					}
				});
	}

}
