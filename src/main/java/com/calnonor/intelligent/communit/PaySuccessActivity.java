/*
 * Shows the screen after a payment. It reads the order type, order id and pay type from the
 * intent, and uses the order type as the title. When the title contains "保洁", it shows the
 * cleaner-arranging text and wires the details button to open HomeCleanDetailActivity for this
 * order, then close itself.
 */
package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.util.HashMap;
import java.util.Map;

public class PaySuccessActivity extends BaseActivity {

	private String orderid;
	private String paytype;
	private SpManager sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_paysuccess);
		sp = SpManager.getInstance(this);
		showLeftButton();
		Bundle bundle = getIntent().getExtras();
		// The order type is the cleanType label that OrderConfirmActivity sends, and it also
		// becomes the screen title.
		String title = bundle.getString("orderType");
		orderid = bundle.getString("orderid");
		paytype = bundle.getString("paytype");
		setTitleName(title);
		TextView arrangingTv = (TextView) findViewById(R.id.tv_arranging);
		Button viewDetailsBtn = (Button) findViewById(R.id.btn_view_details);
		// For any other title the button gets no listener and the arranging text is left as in the
		// layout.
		if (title.contains("保洁")) {
			arrangingTv.setText(R.string.arranging_cleaner);
			viewDetailsBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							HomeCleanDetailActivity.class);
					intent.putExtra("orderid", orderid);
					startActivity(intent);
					// Closing here keeps the success screen out of the back stack once the details
					// screen is open.
					finish();
				}
			});
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", sp.getUserId());
		map.put("orderid", orderid);
		map.put("paytype", paytype);
	}
}
