/*
 * Shows message rows with a title, time and content, and picks an icon by looking for keywords in
 * the title. Row views are recycled through a ViewHolder tag, and every bind sets all four views
 * again. Each row map must contain "title", "datetime" and "content".
 */
package com.calnonor.intelligent.communit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;

import java.util.List;
import java.util.Map;

public class MsgListAdapter extends BaseAdapter
{
    private Context context;

    private List<Map<String, String>> dataList;

    public MsgListAdapter(Context context, List<Map<String, String>> dataList)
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
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, null);
            holder = new ViewHolder();
            holder.msgImg = (ImageView) convertView.findViewById(R.id.img_msg);
            holder.msgTitleTV = (TextView) convertView.findViewById(R.id.msg_title);
            holder.msgTimeTV = (TextView) convertView.findViewById(R.id.msg_time);
            holder.msgContentTV = (TextView) convertView
                    .findViewById(R.id.msg_content);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> dataMap = dataList.get(position);
        // The checks run in order and the first match wins: property or community-notice words
        // give the property icon, payment or refund words give the payment icon, and repair,
        // complaint, cleaning or car-wash words give the service icon; a title holding both a
        // property word and a payment word gets the property icon.
        if (dataMap.get("title").contains("物业") || dataMap.get("title").contains("社区公告"))
        {
            holder.msgImg.setImageResource(R.drawable.msg_icon_property);
        }else if (dataMap.get("title").contains("付款") || dataMap.get("title").contains("退款"))
        {
            holder.msgImg.setImageResource(R.drawable.msg_icon_pay);
        }else if (dataMap.get("title").contains("报修") ||
                dataMap.get("title").contains("投诉") ||
                dataMap.get("title").contains("保洁") ||
                dataMap.get("title").contains("洗车")){
            holder.msgImg.setImageResource(R.drawable.msg_icon_service);
        }else
        {
            // No keyword matched, so the icon is cleared; without this a recycled row would keep
            // the previous row's icon.
            holder.msgImg.setImageDrawable(null);
        }
        holder.msgTitleTV.setText(dataMap.get("title"));
        holder.msgTimeTV.setText(dataMap.get("datetime"));
        holder.msgContentTV.setText(dataMap.get("content"));
        return convertView;
    }

    class ViewHolder
    {
        private ImageView msgImg;
        private TextView msgTitleTV;
        private TextView msgTimeTV;
        private TextView msgContentTV;
    }
}
