/*
 * Lists unpaid property-fee months, one row per map, and opens the fee detail screen when a row's
 * text is tapped. The row text is the property_fee_des resource with its placeholders filled from
 * the row's year and month. The tap passes that row's fee fields to the detail screen as intent
 * extras. Row views are recycled through a ViewHolder tag.
 */
package com.calnonor.intelligent.communit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnonor.intelligent.communit.PropertyDetailActivity;
import com.calnonor.intelliproperty.R;

import java.util.List;
import java.util.Map;

public class PropertyFeeListAdapter extends BaseAdapter
{
    private Context context;
    private List<Map<String, String>> arrearageList;

    public PropertyFeeListAdapter(Context context,
                                  List<Map<String, String>> arrearageList)
    {
        this.context = context;
        this.arrearageList = arrearageList;
    }

    @Override
    public int getCount()
    {
        return arrearageList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return arrearageList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_property_fee,
                    null);
            holder = new ViewHolder();
            holder.propertyFeeDesTV = (TextView) convertView
                    .findViewById(R.id.tv_property_fee_des);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // The template is read again on every bind, so the placeholder replacement always starts
        // from the unfilled text.
        String propertyFeeDes = context.getResources().getString(
                R.string.property_fee_des);
        // String.replace changes every "x" and then every "y" in the template, so the template may
        // use only those letters as placeholders.
        propertyFeeDes = propertyFeeDes.replace("x",
                arrearageList.get(position).get("feeyear"));
        propertyFeeDes = propertyFeeDes.replace("y",
                arrearageList.get(position).get("feemonth"));
        holder.propertyFeeDesTV.setText(propertyFeeDes);
        holder.propertyFeeDesTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The extras use different names from the map keys, for example fee_garbage is
                // sent as feeGarbage, so the detail screen must read the extra names used here.
                Intent intent = new Intent(context,
                        PropertyDetailActivity.class);
                // When the row map is null the detail screen is still started, but with no extras.
                if (arrearageList.get(position) != null)
                {
                    intent.putExtra("listid", arrearageList.get(position).get(
                            "listid"));
                    intent.putExtra("totalfee",
                            arrearageList.get(position).get("totalfee"));
                    intent.putExtra("feeGarbage",
                            arrearageList.get(position).get("fee_garbage"));
                    intent.putExtra("feeLift",
                            arrearageList.get(position).get("fee_lift"));
                    intent.putExtra("feeCar",
                            arrearageList.get(position).get("fee_car"));
                    intent.putExtra("feeHot",
                            arrearageList.get(position).get("fee_hot"));
                    intent.putExtra("feeManage",
                            arrearageList.get(position).get("fee_manage"));
                    intent.putExtra("roomID",
                            arrearageList.get(position).get("roomID"));
                    // Always true from this list, so the detail screen is opened with its bottom
                    // part shown.
                    intent.putExtra("isBottomShow", true);
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder
    {
        private TextView propertyFeeDesTV;
    }
}
