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
 * 社区公告列表（标题、内容、发布时间）
 */
public class NoticeListAdapeter extends BaseAdapter
{
    private Context context;
    private List<Map<String, String>> dataList;

    public NoticeListAdapeter(Context context, List<Map<String, String>> dataList)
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_list, null);
        }
        Map<String, String> map = dataList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_notice_title)).setText(map.get("title"));
        ((TextView) convertView.findViewById(R.id.tv_notice_content)).setText(map.get("content"));
        ((TextView) convertView.findViewById(R.id.tv_notice_time)).setText(map.get("adddate"));
        return convertView;
    }
}
