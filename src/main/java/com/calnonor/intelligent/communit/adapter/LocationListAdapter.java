package com.calnonor.intelligent.communit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;

import java.util.List;
import java.util.Map;

/**
 * 楼栋、房号列表（显示 textval）
 */
public class LocationListAdapter extends BaseAdapter
{
    private Context context;
    private List<Map<String, String>> dataList;

    public LocationListAdapter(Context context,
                               List<Map<String, String>> dataList)
    {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount()
    {
        return dataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_location_select,
                    null);
        }
        ((TextView) convertView.findViewById(R.id.tv_location)).setText(dataList.get(position)
                .get("textval"));
        return convertView;
    }
}
