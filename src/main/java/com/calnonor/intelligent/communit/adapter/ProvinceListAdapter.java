package com.calnonor.intelligent.communit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 查询城市选择：省份列表（每项为 cityInfo.txt 中的一个省，显示其 "province"）
 */
public class ProvinceListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<JSONObject> dataList;
	private String nameKey;

	public ProvinceListAdapter(Context context, ArrayList<JSONObject> dataList) {
		this(context, dataList, "province");
	}

	/** 每项显示其 nameKey 的值 */
	protected ProvinceListAdapter(Context context, ArrayList<JSONObject> dataList, String nameKey) {
		this.context = context;
		this.dataList = dataList;
		this.nameKey = nameKey;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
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
		((TextView) convertView).setText(dataList.get(position).optString(nameKey));
		return convertView;
	}
}
