/*
 * Lists property-fee orders with one row per map, showing which months each order covers and a
 * status text. The status is the same for every row and is fixed by the state string given to the
 * constructor. Row views are recycled through a ViewHolder tag.
 */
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

public class ProOrderListAdapeter extends BaseAdapter
{
    private Context context;
    private List<Map<String, String>> dataList;
    private String state;// 0：未支付；1：已支付

    public ProOrderListAdapeter(Context context,
                                List<Map<String, String>> dataList, String state)
    {
        this.context = context;
        this.dataList = dataList;
        this.state = state;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_property_order,
                    null);
            holder = new ViewHolder();
            holder.orderDesTV = (TextView) convertView.findViewById(R.id.tv_order_des);
            holder.orderStatusTV = (TextView) convertView.findViewById(R.id.tv_order_status);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> dataMap = dataList.get(position);
        // When "prepaidm" is "1" the order covers one month and only feeyear and feeMonth are
        // shown; otherwise the text is a range from startYear and startMonth to feeyear and
        // feeMonth.
        if (dataMap.get("prepaidm").equals("1"))
        {
            holder.orderDesTV.setText(dataMap.get("feeyear") + "年"
                    + dataMap.get("feeMonth") + "月物业费");
        } else
        {
            holder.orderDesTV.setText(dataMap.get("startYear") + "年"
                    + dataMap.get("startMonth") + "月-" + dataMap.get("feeyear")
                    + "年" + dataMap.get("feeMonth") + "月物业费");
        }
        // Only "0" or "1" sets a status text; any other state leaves the status view untouched.
        if (state.equals("0"))
        {
            holder.orderStatusTV.setText("未支付");
        } else if (state.equals("1"))
        {
            holder.orderStatusTV.setText("已支付");
        }
        return convertView;
    }

    class ViewHolder
    {
        private TextView orderDesTV;
        private TextView orderStatusTV;
    }
}
