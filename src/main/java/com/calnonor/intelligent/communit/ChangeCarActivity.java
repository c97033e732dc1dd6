/*
 * Lists the cars stored in SpManager as one semicolon-separated string and lets the user pick one
 * or add a new one. Picking a car rewrites that string so the chosen entry comes first, then opens
 * IllegalCarInfoActivity with isAddMode false. The right title button opens the same screen with
 * isAddMode true. Either way this screen finishes.
 */
package com.calnonor.intelligent.communit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calnonor.intelligent.communit.adapter.ChangeCarAdapter;
import com.calnonor.intelligent.communit.myview.SlideListView;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

public class ChangeCarActivity extends BaseActivity {

	//多车辆信息界面
	
	
	private SlideListView listView;
	private Context context;
	private SpManager sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carinfo_list);
		
		//BaseActivity加载
		showLeftButton();
		View rightButton = showRightButton();
		rightButton.setBackgroundResource(R.drawable.icon_add);
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//新车辆添加
				Intent intent = new Intent(context, IllegalCarInfoActivity.class);
				intent.putExtra("isAddMode", true);
				startActivity(intent);
				finish();
			}
		});
		setTitleName("切换车辆");

		context = this;
		sp = SpManager.getInstance(context);
		initView();

	}

	private void initView() {
		listView = (SlideListView) findViewById(R.id.single_list_view);

		String[] carInfos;
		// Without a semicolon the whole stored string counts as a single entry, so one row is
		// shown even when that string is empty.
		if (sp.getCarInfos().contains(";")) {
			carInfos = sp.getCarInfos().split(";");
		} else {
			carInfos = new String[] { sp.getCarInfos() };
		}

		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(new ChangeCarAdapter(this, listView, carInfos));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// SlideListView's canClick() gates the tap, and the tap is ignored while it
				// reports false.
				if (!listView.canClick()) {
					return;
				} else {
					// The first loop stores only the chosen entry, and the second appends every
					// other entry in its old order. For example, "A;B;C" with position 1 becomes
					// "B", then "B;A", then "B;A;C".
					String[] carInfos = sp.getCarInfos().split(";");
					// 选中的车辆排到第一位，其余依次接在后面
					for (int i = 0; i < carInfos.length; i++) {
						if (i == position) {
							sp.setCarInfos(carInfos[i]);
						}

					}
					for (int i = 0; i < carInfos.length; i++) {
						if (i != position) {
							sp.setCarInfos(sp.getCarInfos() + ";"
									+ carInfos[i]);
						}
					}
					System.out.println(sp.getCarInfos());
					Intent intent = new Intent(context,IllegalCarInfoActivity.class);
					intent.putExtra("isAddMode", false);
					startActivity(intent);
					finish();
				}
				
			}
		});
	}
}
