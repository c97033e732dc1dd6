/*
 * Lets the user pick a query city from a two-level list read from the cityInfo.txt asset. getData
 * loads the whole file as text and posts it to handler, which parses it into one JSON object per
 * province and shows them in the ListView. Tapping a province swaps the same ListView to that
 * province's "citys" array, which is kept in jsonArray for the next tap. Tapping a city saves its
 * city_name and city_code through SpManager and closes the screen.
 */
package com.calnonor.intelligent.communit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnonor.intelligent.communit.adapter.CityListAdapter;
import com.calnonor.intelligent.communit.adapter.ProvinceListAdapter;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityChoiceActivity extends BaseActivity {

	//城市查询选择列表
	
	private ListView listView;
	private Context context;
	private JSONArray jsonArray;
	private ArrayList<JSONObject> dataList;
	private SpManager sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_list);
		context = this;
		sp = SpManager.getInstance(context);
		showLeftButton();
		setTitleName("查询城市选择");
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.single_list_view);
		listView.setDividerHeight(10);
		getData();

	}

	/**
	 * The file is read in a single read call into a buffer sized by available(). Any error is only
	 * printed, and the list then stays empty.
	 */
	private void getData() {
		try {
			InputStream is = getAssets().open(
					"cityInfo.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String txt = new String(buffer);
			Message msg = new Message();
			msg.obj = txt;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The handler is created on the main thread along with the activity, so the parsing and
	 * adapter setup run there once onCreate has returned.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String content = (String) msg.obj;
			try {
				JSONObject jsonObject = new JSONObject(content);
				Iterator<String> keyIterator = jsonObject.keys();
				dataList = new ArrayList<JSONObject>();
				// Each top-level value must itself be a JSON object. One that is not throws, and
				// the exception skips setting any adapter, so no list is shown.
				while (keyIterator.hasNext()) {
					String key = keyIterator.next();
					JSONObject value = jsonObject.getJSONObject(key);
					dataList.add(value);
				}
				// 先显示省份，点击后切换为该省的城市列表
				listView.setAdapter(new ProvinceListAdapter(context, dataList));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							jsonArray = dataList.get(position).getJSONArray("citys");
							listView.setAdapter(new CityListAdapter(context,
									jsonArray));
							// Replacing the listener here means later taps index into the city
							// array instead of dataList.
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									try {
										sp.setCity(jsonArray.getJSONObject(position).
												getString("city_name"));
										sp.setCityCode(jsonArray.getJSONObject(position).
												getString("city_code"));
										finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	
}
