package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calnonor.intelligent.communit.utils.FileUtils;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 违章列表：第一辆车的车牌和 illegalInfo.json（违章查询返回的 result）中的每条违章
 */
public class IllegalListActivity extends BaseActivity {

	private static final String[] KEYS = { "date", "area", "act", "money", "fen" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illegal_list);
		showLeftButton();
		setTitleName("违章查询");

		String carInfos = SpManager.getInstance(this).getCarInfos();
		((TextView) findViewById(R.id.tv_car_number)).setText(carInfos.split(";")[0].split(",")[0]);
		findViewById(R.id.tv_change_car).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IllegalListActivity.this, ChangeCarActivity.class));
				finish();
			}
		});

		List<Map<String, String>> illegals = new ArrayList<Map<String, String>>();
		try {
			JSONArray lists = new JSONObject(FileUtils.read(this, "illegalInfo.json")).getJSONArray("lists");
			for (int i = 0; i < lists.length(); i++) {
				Map<String, String> illegal = new HashMap<String, String>();
				for (String key : KEYS) {
					illegal.put(key, lists.getJSONObject(i).optString(key));
				}
				illegal.put("money", "罚款" + illegal.get("money") + "元");
				illegal.put("fen", "扣" + illegal.get("fen") + "分");
				illegals.add(illegal);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((ListView) findViewById(R.id.lv_illegal_info)).setAdapter(new SimpleAdapter(this, illegals,
				R.layout.item_illegal_info, KEYS, new int[] { R.id.tv_date, R.id.tv_illegal_area,
						R.id.tv_illegal_act, R.id.tv_fine, R.id.tv_points }));
		findViewById(R.id.rl_no_illegal_des).setVisibility(illegals.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
