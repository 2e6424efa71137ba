/*
 * Fills medical_report_query_result_with_time_listitem rows from MedicalReport objects: barcode,
 * patient name, age, time, doctor and sample. getView inflates a row only when the list view has
 * none to recycle and caches its six TextViews in a ViewHolder set as the row's tag. It then
 * rewrites every field from the report at that position.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.MedicalReport;

import java.util.List;

/**
 * Report rows for the barcode, time and name results. The list is kept by reference, so a caller
 * that adds to it calls notifyDataSetChanged; a null list shows no rows.
 */
public class MedicalReportResultWithTimeListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MedicalReport> mList;

    public MedicalReportResultWithTimeListAdapter(Context mContext, List<MedicalReport> mList) {
        inflater = LayoutInflater.from(mContext);
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id does not stay with a report when the list
        // changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled convertView already carries the ViewHolder from its first inflation, so the
        // lookups run once per row view, not once per bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.medical_report_query_result_with_time_listitem, null);
            viewHolder = new ViewHolder();
            viewHolder.barcodeView = (TextView) convertView.findViewById(R.id.barcode);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.ageView = (TextView) convertView.findViewById(R.id.age);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
            viewHolder.doctorView = (TextView) convertView.findViewById(R.id.doctor);
            viewHolder.sampleView = (TextView) convertView.findViewById(R.id.sample);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MedicalReport report = mList.get(position);
        // Every field is set on each bind, because a recycled row still shows the previous
        // report's text.
        viewHolder.barcodeView.setText(report.getBarcode());
        viewHolder.nameView.setText(report.getName());
        // The age gets the 岁 suffix by string concatenation; for example, an age of 35 shows as
        // 35岁.
        viewHolder.ageView.setText(report.getAge() + "岁");
        viewHolder.timeView.setText(report.getTime());
        viewHolder.doctorView.setText(report.getDoctor());
        viewHolder.sampleView.setText(report.getSample());
        return convertView;
    }

    class ViewHolder {
        TextView barcodeView;
        TextView nameView;
        TextView ageView;
        TextView timeView;
        TextView doctorView;
        TextView sampleView;
    }
}
