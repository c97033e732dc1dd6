package com.calnonor.intelligent.communit.adapter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 查询城市选择：某省的城市列表（每项显示 "city_name"）
 */
public class CityListAdapter extends ProvinceListAdapter {

	public CityListAdapter(Context context, JSONArray cityArray) {
		super(context, toList(cityArray), "city_name");
	}

	private static ArrayList<JSONObject> toList(JSONArray cityArray) {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < cityArray.length(); i++) {
			list.add(cityArray.optJSONObject(i));
		}
		return list;
	}
}
