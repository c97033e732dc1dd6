package com.calnonor.intelligent.communit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

/**
 * 房屋绑定成功后的信息核对
 */
public class InfocheckActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_infocheck);
		showLeftButton();
		setTitleName("房屋信息");
		// 1008 已把用户和房屋关联，此处记下已绑定
		SpManager.getInstance(this).setBindingHouse(true);

		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.comm_name_tv)).setText(R.string.community_name);
		((TextView) findViewById(R.id.room_name_tv)).setText(bundle.getString("buildnum") + bundle.getString("homenum"));
		((TextView) findViewById(R.id.area_tv)).setText(bundle.getString("area") + "㎡");
		((TextView) findViewById(R.id.fee_desc_tv)).setText(bundle.getString("feeDesc"));
		String parkingNum = bundle.getString("parkingNum");
		if (parkingNum == null) {
			findViewById(R.id.park_tv).setVisibility(View.GONE);
			findViewById(R.id.parking_num).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.parking_num)).setText(parkingNum);
		}
	}
}
