package com.calnonor.intelligent.communit;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;

/**
 * 上门洗车的服务内容（R中没有它自己的布局，界面由标题栏和一段说明组成）
 */
public class ServiceContentActivity extends BaseActivity {
	private static final String SERVICE_CONTENT = "服务内容\n\n"
			+ "1. 车身外部冲洗、泡沫清洗、擦干\n"
			+ "2. 轮毂、轮胎清洁\n"
			+ "3. 车窗玻璃、后视镜擦拭\n"
			+ "4. 勾选“车内清洁”时另含：内饰除尘、脚垫清洁、仪表台擦拭\n\n"
			+ "服务时间：每天7:00-19:59下单，洗车小哥到您的车位上门服务\n"
			+ "支付：微豆每个抵扣0.1元，最多抵扣洗车价格的一半";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		View.inflate(this, R.layout.header, layout);
		ScrollView scrollView = new ScrollView(this);
		TextView tvContent = new TextView(this);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		tvContent.setPadding(padding, padding, padding, padding);
		tvContent.setText(SERVICE_CONTENT);
		scrollView.addView(tvContent);
		layout.addView(scrollView);
		setContentView(layout);
		showLeftButton();
		setTitleName("服务内容");
	}
}
