/*
 * Binds a list of Service objects to medical_report_listitem rows for a ListView. The list view
 * asks getCount for the number of rows and calls getView once for each visible row. getView
 * inflates a row only when no recycled row is offered, and keeps the row's three views in a
 * ViewHolder stored as the view tag. Recycled rows therefore skip the findViewById lookups.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.Service;

import java.util.List;

/**
 * The services offered on the report tab: an icon, a name and a one-line summary each.
 */
public class MedicalReportListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Service> mList;

    /**
     * The list is kept by reference, not copied, so callers that change it must call
     * notifyDataSetChanged for the rows to follow.
     */
    public MedicalReportListAdapter(Context mContext, List<Service> mList) {
        inflater = LayoutInflater.from(mContext);
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can exist before any services are set.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.medical_report_listitem, null);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.medical_report_listitem_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.medical_report_listitem_name);
            viewHolder.summaryView = (TextView) convertView.findViewById(R.id.medical_report_listitem_summary);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Service service = mList.get(position);
        // getIcon() is used as a drawable resource id, as setImageResource expects.
        viewHolder.iconView.setImageResource(service.getIcon());
        viewHolder.nameView.setText(service.getName());
        viewHolder.summaryView.setText(service.getSummary());
        return convertView;
    }

    class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView summaryView;
    }
}
