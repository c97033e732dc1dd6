/*
 * Shows the violation query screen, whose add button opens IllegalCarInfoActivity in add mode and
 * closes this screen.
 */
package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnonor.intelliproperty.R;

public class AddIllegalCarActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_illegal_car);
		showLeftButton();
		setTitleName("违章查询");
		
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_add_car).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddIllegalCarActivity.this,IllegalCarInfoActivity.class);
				// Tells IllegalCarInfoActivity to start with a new car entry.
				intent.putExtra("isAddMode", true);
				startActivity(intent);
				AddIllegalCarActivity.this.finish();
				
			}
		});
	}
}
