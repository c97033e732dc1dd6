/*
 * Confirmation screen shown after an order is paid. Its title and arrangement message come
 * straight from the orderType and arrangeMessage extras. The details button passes the orderid
 * extra to WashCarOrderDetailActivity and finishes this screen, so Back does not return to it.
 */
package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;

public class WashCarPaySuccessActivity extends BaseActivity {
	
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wash_car_paysuccess);
		showLeftButton();
		
		Intent intent = getIntent();
		String orderType = intent.getStringExtra("orderType");
		setTitleName(orderType);
		
		TextView tvArrange = (TextView) findViewById(R.id.tv_arranging);
		String arrange = intent.getStringExtra("arrangeMessage");
		tvArrange.setText(arrange);
		orderid = intent.getStringExtra("orderid");
		
		Button btnDetail = (Button) findViewById(R.id.btn_view_details);
		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),WashCarOrderDetailActivity.class);
				intent.putExtra("orderid", orderid);
				startActivity(intent);
				finish();
			}
		});
		
	}
	
	

}
