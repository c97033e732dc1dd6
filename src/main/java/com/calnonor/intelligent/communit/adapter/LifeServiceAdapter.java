/*
 * Shows a list of local service businesses, one map per row, with name, star rating, address and
 * distance, plus a button that offers to call the business. Row views are recycled through a
 * ViewHolder tag, and each bind rewrites every field, so no value from an earlier row is left
 * behind. The list is held by reference and read again on every bind and click.
 */
package com.calnonor.intelligent.communit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calnonor.intelligent.communit.utils.ViewUtils;
import com.calnonor.intelliproperty.R;

import java.util.List;
import java.util.Map;

public class LifeServiceAdapter extends BaseAdapter
{
    private List<Map<String, String>> dataList;
    private Context context;

    public LifeServiceAdapter(Context context,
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
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new row inflates item_service_list and looks up its five views once; a recycled row
        // takes them from its tag.
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_list,
                    null);
            holder = new ViewHolder();
            holder.businessNameTV = (TextView) convertView
                    .findViewById(R.id.tv_business_name);
            holder.businessJudgeRB = (RatingBar) convertView
                    .findViewById(R.id.rb_business_judge);
            holder.businessAddrTV = (TextView) convertView
                    .findViewById(R.id.tv_business_addr);
            holder.businessDistanceTV = (TextView) convertView
                    .findViewById(R.id.tv_business_distance);
            holder.callPhoneBtn = (Button) convertView
                    .findViewById(R.id.btn_call_phone);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.businessNameTV.setText(dataList.get(position).get("life_name"));
        // The "stars" value must be text that parses as a float, for example "4.5" shows four and
        // a half stars.
        holder.businessJudgeRB.setRating(Float.valueOf(dataList.get(position).get(
                "stars")));
        // Removes every double line break pair from the address before it is shown, so
        // multi-paragraph addresses show as one block.
        holder.businessAddrTV.setText(dataList.get(position).get(
                "life_address").replace("\r\n\r\n", ""));
        holder.businessDistanceTV.setText(dataList.get(position).get(
                "life_distance"));
        holder.callPhoneBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The phone number is read when the button is clicked, not when the row is bound,
                // and the dialog comes from ViewUtils.
                String lifeTel = dataList.get(position).get("life_tel");
                ViewUtils.createCallPhoneDialog(context, lifeTel);
            }
        });
        return convertView;
    }

    class ViewHolder
    {
        private TextView businessNameTV;
        private RatingBar businessJudgeRB;
        private TextView businessAddrTV;
        private TextView businessDistanceTV;
        private Button callPhoneBtn;
    }
}
