/*
 * Lets the user rate a handled complaint. onCreate copies the order, time, processor and result
 * details from the intent into text views, and the rating bar writes its value into tv_grade. The
 * commit button posts user name, complaint id, comment and the tv_grade text under the judge
 * business code. Only a success result code shows a toast and closes the screen.
 */
package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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

//投诉评价
public class ComplainJudgeActivity extends BaseActivity {

	private String orderid;
	private String addtime;
	private String processor;
	private String processorTel;
	private String complainid;
	private SpManager sp;
	private Toast toast;
	private TextView tvGrade;
	private EditText etFeel;
	private String complaintResults;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_judge);
		sp = SpManager.getInstance(this);
		showLeftButton();
		setTitleName(getResources().getString(R.string.judgement));

		Intent intent = getIntent();
		orderid = intent.getStringExtra("oderid");
		addtime = intent.getStringExtra("addtime");
		processor = intent.getStringExtra("processor");
		processorTel = intent.getStringExtra("processorTel");
		complainid = intent.getStringExtra("complainid");
		complaintResults = intent.getStringExtra("complaintResults");

		((TextView) findViewById(R.id.tv_orderid)).setText(orderid);
		((TextView) findViewById(R.id.tv_time)).setText(addtime);
		((TextView) findViewById(R.id.tv_processor)).setText(processor);
		((TextView) findViewById(R.id.tv_processortel)).setText(processorTel);
		// A missing, empty or literal "null" result shows the fixed completed-text instead.
		if(complaintResults==null||complaintResults.equals("")||complaintResults.equals("null")){
			((TextView) findViewById(R.id.tv_result)).setText("处理已完成");
		}else{
			((TextView) findViewById(R.id.tv_result)).setText(complaintResults);
		}
		etFeel = (EditText) findViewById(R.id.et_feel);
		tvGrade = (TextView) findViewById(R.id.tv_grade);
		RatingBar rbJudge = (RatingBar) findViewById(R.id.rating_judge);
		rbJudge.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Writes the rating's float text, so three and a half stars show as "3.5".
				tvGrade = (TextView) findViewById(R.id.tv_grade);
				tvGrade.setText(String.valueOf(rating));
			}

		});

		Button btnCommit = (Button) findViewById(R.id.btn_commit);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// isEmpty checks length only, so a comment of just spaces passes this check.
				if (etFeel.getText().toString().isEmpty()) {
					toast = Toast.makeText(ComplainJudgeActivity.this, "评价内容不能为空",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userName", sp.getUserName());
					map.put("complainid", complainid);
					map.put("comment", etFeel.getText().toString());
					// Stars are read from tv_grade rather than the rating bar, so if the bar never
					// moved, the layout's initial text is sent.
					map.put("stars", tvGrade.getText().toString());
					System.out.println("==========userName=========================================" + sp.getUserName());
					System.out.println("==========complainid=========================================" + complainid);
					System.out.println("==========comment=========================================" + etFeel.getText().toString());
					System.out.println("==========stars=========================================" + tvGrade.getText().toString());
					submitData(map);
				}

			}

		});
	}

	/**
	 * Posts the map through Parameters.getRequsetJson to the same data service used by the detail
	 * screen.
	 */
	protected void submitData(Map<String, String> map) {
		List<NameValuePair> httpParams = Parameters.getRequsetJson(NetConstants.BizCode_ConfirmComplaintJudge, map);
		NetManager netManager = new NetManager();
		netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, httpParams, null, new PropertyHttpCallback(this, true) {

					@Override
					protected void onSuccessed(ResultData resultData) {
						super.onSuccessed(resultData);
						if (NetConstants.ResultCode_Successed.equals(resultData.getResultCode())) {
							toast = Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							// The screen closes only after a success code; any other code leaves
							// the user's input in place.
							ComplainJudgeActivity.this.finish();
						}
					}

					// Only delegates to the base callback; no extra handling here.
					@Override
					protected void onFailed(String resultCode, String msg) {
						super.onFailed(resultCode, msg);
					}
				});
	}

}
