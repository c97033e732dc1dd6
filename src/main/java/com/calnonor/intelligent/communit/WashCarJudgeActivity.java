/*
 * Lets the user rate and review a finished car-wash order. The order id, washer name, phone and
 * time arrive as Intent extras. The RatingBar copies its value into tvGrade, and the submit button
 * reads that text as the star count. After checking that the review is not empty, the fields go to
 * commitData. commitData posts them under the car-wash judgement business code and closes the
 * screen only when the server reports success.
 */
package com.calnonor.intelligent.communit;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jay.commons.net.NetManager;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.net.Parameters;
import com.calnonor.intelligent.communit.net.PropertyHttpCallback;
import com.calnonor.intelliproperty.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class WashCarJudgeActivity extends BaseActivity {

	private String orderid;
	private String washer;
	private String washerTel;
	private String content;
	private String addtime;
	private RatingBar ratingJudge;
	private TextView tvGrade;
	private EditText etJudgeContent;
	private TextView tvWashBro;
	private TextView tvWashTel;
	private TextView tvWashTime;
	protected Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_wash_judge);

		showLeftButton();
		setTitleName(getResources().getString(R.string.judgement));
		
		// getStringExtra returns null for a missing extra, and that null is passed on to the views
		// and to the request map.
		orderid = getIntent().getStringExtra("orderid");
		washer = getIntent().getStringExtra("washer");
		washerTel = getIntent().getStringExtra("washerTel");
		addtime = getIntent().getStringExtra("addtime");
			
		tvWashBro = (TextView) findViewById(R.id.tv_wash_bro);
		tvWashBro.setText(washer);
		
		tvWashTel = (TextView) findViewById(R.id.tv_wash_tel);
		tvWashTel.setText(washerTel);
		
		tvWashTime = (TextView) findViewById(R.id.tv_wash_time);
		tvWashTime.setText(addtime);
		
		tvGrade = (TextView) findViewById(R.id.tv_grade);
		ratingJudge = (RatingBar) findViewById(R.id.rating_judge);
		ratingJudge.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {	
				// Each rating change overwrites tvGrade, and that text is what submission sends as
				// the star count.
				tvGrade = (TextView) findViewById(R.id.tv_grade);
				tvGrade.setText(String.valueOf(rating));	
			}
		});
		
		etJudgeContent = (EditText) findViewById(R.id.et_judge_content);
		// The box is read while the screen is still being built; the value actually sent is read
		// again in the click handler.
		content = etJudgeContent.getText().toString();
		
		Button btnJudgeSubmit = (Button) findViewById(R.id.btn_judge_submit);
		btnJudgeSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isEmpty rejects only an empty string, so a review of just spaces, such as "  ",
				// passes and is sent.
				if(etJudgeContent.getText().toString().isEmpty()){
					toast = Toast.makeText(WashCarJudgeActivity.this, "评价内容不能为空", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					content = etJudgeContent.getText().toString();
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("orderid", orderid);
					// Stars come from the label text, not from the RatingBar, so a rating of 3.5
					// is sent as "3.5". If the bar was never touched, the label's starting text is
					// sent.
					dataMap.put("stars", tvGrade.getText().toString());
					dataMap.put("evaluate", content);
					
					commitData(dataMap);
				}
			}
		});
		
	}

	protected void commitData(Map<String, String> dataMap) {
		// Parameters wraps the map with the business code into the form fields the data service
		// expects.
		List<NameValuePair> params = Parameters.getRequsetJson(NetConstants.BizCode_CarWashJudge, dataMap);

		NetManager netManager = new NetManager();
		
		netManager.httpPost("http://203.0.113.10:8080/HomeService/dataService.html", null, params, null,new PropertyHttpCallback(WashCarJudgeActivity.this, true) {
			@Override
			protected void onSuccessed(ResultData resultData) {
				super.onSuccessed(resultData);
				// Any other result code leaves the screen open, with only the superclass callback
				// handling it.
				if (NetConstants.ResultCode_Successed.equals(resultData.getResultCode())) {
					System.out.println("==========+++++++resultData.getResultCode()+++++++++==================="+resultData.getResultCode());
					toast = Toast.makeText(getApplicationContext(), "评价成功！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					finish();
				}
			}

			@Override
			protected void onFailed(String resultCode, String msg) {
				super.onFailed(resultCode, msg);
			}
		});
	}

}
