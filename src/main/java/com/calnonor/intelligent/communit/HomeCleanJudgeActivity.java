/*
 * Lets the user rate and review a finished cleaning order. The order details come from intent
 * extras, and the rating bar mirrors its value into tv_grade. On submit, that text is sent as the
 * stars, along with the typed review, the order id and the stored user id, as JSON to the data
 * service. A success code shows a toast and closes the screen. A transport failure shows a toast
 * and leaves the user on the form.
 */
package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calnonor.intelligent.communit.net.NetConstants;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeCleanJudgeActivity extends BaseActivity {
	private String orderid;
	private RatingBar ratingJudge;// 评分
	private TextView tvGrade;//评分等级
	protected Toast toast;
	private EditText etJudgeContent;//评论内容
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_clean_judge);	
		showLeftButton();
		setTitleName(getResources().getString(R.string.judgement));
		
		Intent intent=getIntent();
		// Read only here and sent unchanged in commitData.
		orderid = intent.getStringExtra("orderid");
		TextView tvAunty=(TextView)findViewById(R.id.tv_clean_aunty);
		TextView tvAuntyTel=(TextView)findViewById(R.id.tv_clean_tel);
		TextView tvType=(TextView)findViewById(R.id.tv_clean_type);
		TextView tvTime=(TextView)findViewById(R.id.tv_clean_time);
		tvAunty.setText(intent.getStringExtra("cleaner"));
		tvAuntyTel.setText(intent.getStringExtra("cleanerTel"));
		tvType.setText(intent.getStringExtra("clean_type"));
		tvTime.setText(intent.getStringExtra("time_info"));
		
		tvGrade=(TextView)findViewById(R.id.tv_grade);
		ratingJudge=(RatingBar)findViewById(R.id.rating_judge);
		// tv_grade's text is the only source of the stars value at submit time; choosing 4 stars
		// puts "4.0" there. If the bar is never touched, whatever tv_grade already shows is sent.
		ratingJudge.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				tvGrade=(TextView)findViewById(R.id.tv_grade);
				tvGrade.setText(String.valueOf(rating));
				
			}
		});
		etJudgeContent=(EditText)findViewById(R.id.et_judge_content);
		content=etJudgeContent.getText().toString();
		// 提交评价
		Button btnJudgeSubmit = (Button) findViewById(R.id.btn_judge_submit);
		btnJudgeSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the review text is checked; an empty one blocks the request, while the
				// rating is not checked.
				if(etJudgeContent.getText().toString().isEmpty()){
					toast=Toast.makeText(HomeCleanJudgeActivity.this, "评价内容不能为空", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();									
				}else{
					commitData();
				}
				
			}
		});
	}

	protected void commitData() {
		// Read again here, because the value captured in onCreate was taken before the user could
		// type.
		content=etJudgeContent.getText().toString();
		JSONObject userData = new JSONObject();
		try {
			// The body is an object holding bizCode and a nested data object with the order
			// fields.
			userData.put("bizCode", NetConstants.BizCode_CommitCleanJudge);
			JSONObject data = new JSONObject();
			data.put("orderid",orderid);
			data.put("stars",tvGrade.getText().toString());
			data.put("evaluate",content);
			data.put("userid", SpManager.getInstance(getApplicationContext()).getUserId());
			userData.put("data", data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The whole JSON travels as one form field named userData.
		params.addBodyParameter("userData", userData.toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/HomeService/dataService.html", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							// getString throws when "result" is missing; that case is only logged.
							// Any other result code also leaves the screen open with no message.
							String resultCode = jsonObject.getString("result");
							if (NetConstants.ResultCode_Successed.equals(resultCode)) {
								toast=Toast.makeText(getApplicationContext(), "评价成功", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								HomeCleanJudgeActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Reached on transport errors, not on a failure result code from the
						// server.
						Toast.makeText(HomeCleanJudgeActivity.this, "评价失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

}
