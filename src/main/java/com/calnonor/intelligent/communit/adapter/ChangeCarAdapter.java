/*
 * Lists saved cars with one row per entry and lets each row be deleted. Every entry is a
 * comma-separated string of plate, engine number and class number, and the whole list is kept in
 * SpManager as entries joined by ";". A delete rebuilds that string without the row, saves it, and
 * rebuilds the adapter's array from it so that the screen and the store stay the same. Deleting
 * the last car clears the store and replaces the screen with the add-car screen.
 */
package com.calnonor.intelligent.communit.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnonor.intelligent.communit.AddIllegalCarActivity;
import com.calnonor.intelligent.communit.myview.SlideListView;
import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

import java.util.ArrayList;

public class ChangeCarAdapter extends BaseAdapter//车牌的adapter，用来列车牌信息
{
    /**
     * The rows shown; the array is replaced after each delete, so getCount and getView always read
     * the current list.
     */
    private String[] carInfos;
    private Activity context;
    private SlideListView listView;
    private SpManager sp;

    public ChangeCarAdapter(Activity context, SlideListView listView,
                            String[] carInfos)
    {
        this.context = context;
        this.listView = listView;
        this.carInfos = carInfos;
        this.sp = SpManager.getInstance(this.context);
    }

    @Override
    public int getCount()
    {
        return this.carInfos.length;
    }

    @Override
    public Object getItem(int position)
    {
        return this.carInfos[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled: a new view gets its three text fields and delete button looked up
        // once and kept in a ViewHolder tag.
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_change_car,
                    null);
            holder = new ViewHolder();
            holder.hphmTV = (TextView) convertView.findViewById(R.id.tv_hphm);
            holder.enginenoTV = (TextView) convertView
                    .findViewById(R.id.tv_engineno);
            holder.classnoTV = (TextView) convertView
                    .findViewById(R.id.tv_classno);
            holder.delete = (TextView) convertView
                    .findViewById(R.id.delete);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each entry needs at least three comma-separated fields, shown in order as plate, engine
        // number and class number.
        String[] carInfo = this.carInfos[position].split(",");
        holder.hphmTV.setText(carInfo[0]);
        holder.enginenoTV.setText(carInfo[1]);
        holder.classnoTV.setText(carInfo[2]);
        // A new listener is set on every bind, so a recycled row's button always deletes the
        // position it currently shows.
        holder.delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Copies every entry except the clicked one, for example deleting position 0 from
                // "A,1,x" and "B,2,y" leaves only "B,2,y".
                ArrayList<String> carInfoList = new ArrayList<String>();
                for (int i = 0; i < carInfos.length; i++)
                {
                    if (i != position)
                    {
                        carInfoList.add(carInfos[i]);
                    }
                }
                if (!carInfoList.isEmpty())
                {
                    // Joins the remaining entries with ";", the same separator that splits them
                    // back into the array below.
                    StringBuilder builder = new StringBuilder();
                    for (int j = 0; j < carInfoList.size(); j++)
                    {
                        if (j == 0)
                        {
                            builder.append(carInfoList.get(j));
                        } else
                        {
                            builder.append(";" + carInfoList.get(j));
                        }
                    }
                    // The store is written first and the array is then rebuilt from the same
                    // string, so both hold the same list before the list is redrawn.
                    sp.setCarInfos(builder.toString());
                    carInfos = builder.toString().split(";");
                    notifyDataSetChanged();
                    listView.turnToNormal();
                }else{
                    // No cars are left: the store is emptied and this screen is closed before the
                    // add-car screen is started.
                    sp.setCarInfos("");
                    context.finish();
                    context.startActivity(new Intent(context, AddIllegalCarActivity.class));
                }
            }
        });
        return convertView;
    }

    class ViewHolder
    {
        private TextView hphmTV;
        private TextView enginenoTV;
        private TextView classnoTV;
        private TextView delete;
    }
}
