package com.calnonor.intelligent.communit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * 查询城市选择：某省的城市列表（每项显示 "city_name"）
 */
public class CityListAdapter extends BaseAdapter {

	private Context context;
	private JSONArray cityArray;

	public CityListAdapter(Context context, JSONArray cityArray) {
		this.context = context;
		this.cityArray = cityArray;
	}

	@Override
	public int getCount() {
		return cityArray.length();
	}

	@Override
	public Object getItem(int position) {
		return cityArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(cityArray.optJSONObject(position).optString("city_name"));
		return convertView;
	}
}
