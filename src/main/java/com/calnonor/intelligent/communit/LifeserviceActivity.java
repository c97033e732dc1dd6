package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;

/**
 *	生活服务分类，点击进入该类商户列表
 */
public class LifeserviceActivity extends BaseActivity implements View.OnClickListener {

	// 分类的 typeid 为其在此表中的序号（从 1 起）
	private static final int[] SERVICE_IDS = { R.id.tv_service_deliver_water, R.id.tv_service_unlock,
			R.id.tv_service_dredge, R.id.tv_service_house_moving, R.id.tv_service_express, R.id.tv_service_fruit,
			R.id.tv_service_pet_hospital, R.id.tv_service_restaurant, R.id.tv_service_florist,
			R.id.tv_service_hardware_store, R.id.tv_service_pharmacy, R.id.tv_service_convenience_store,
			R.id.tv_service_education, R.id.tv_service_legal_adviser, R.id.tv_service_police_station,
			R.id.tv_service_cake_shop };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_lifeservice);
		showLeftButton();
		setTitleName(getResources().getString(R.string.life_service));
		for (int id : SERVICE_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < SERVICE_IDS.length; i++) {
			if (SERVICE_IDS[i] == v.getId()) {
				Intent intent = new Intent(this, ServicelistActivity.class);
				intent.putExtra("typeid", String.valueOf(i + 1));
				intent.putExtra("typename", ((TextView) v).getText().toString());
				startActivity(intent);
			}
		}
	}
}
