/*
 * Shows a JSON array of cleaning options as rows, one per element, reading the "clean_time" and
 * "clean_price" fields of each element when its row is bound and adding a unit suffix to each. The
 * array is held by reference, so its current length drives the row count.
 */
package com.calnonor.intelligent.communit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保洁时间价格列表适配器
 */
public class TimePriceListAdapter extends BaseAdapter{
	
	private Context context;
	private JSONArray timePriceArray;

	public TimePriceListAdapter(Context context, JSONArray timePriceArray){
		this.context = context;
		this.timePriceArray = timePriceArray;
	}
	
	@Override
	public int getCount() {
		return timePriceArray.length();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			// An index outside the array throws JSONException, which is caught here, so the method
			// returns null instead.
			item = timePriceArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println(position);
		ViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_time_price, null);
			holder = new ViewHolder();
			holder.timeTV = (TextView) convertView.findViewById(R.id.tv_clean_time);
			holder.priceTV= (TextView) convertView.findViewById(R.id.tv_clean_price);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		try {
			// Worked case: {"clean_time":"2","clean_price":"80"} shows "2小时" and "80元". An element
			// that is not an object, or lacks either key, throws; the row then keeps whatever text
			// its recycled view already held.
			JSONObject itemJson = timePriceArray.getJSONObject(position);
			if(itemJson!=null){
				holder.timeTV.setText(itemJson.getString("clean_time")+"小时");
				holder.priceTV.setText(itemJson.getString("clean_price")+"元");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	class ViewHolder{
		private TextView timeTV;
		private TextView priceTV;
	}

}
