/*
 * Shows the cancelled-order reminder screen, titled 订单详情, with the shared back button from
 * BaseActivity. Its one button opens AddCarActivity and finishes this screen so it does not stay
 * on the back stack.
 */
package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calnonor.intelliproperty.R;

public class CancleOrderActivity extends BaseActivity {

 //取消订单提醒框
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancle_order);
		
		//BaseActivity加载
		showLeftButton();
		setTitleName("订单详情");
		
		Button btnByeAgadin = (Button) findViewById(R.id.btn_bye_again);
		btnByeAgadin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), AddCarActivity.class));
				finish();
			}
		});
		
	}
	
}
