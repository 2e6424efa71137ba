/*
 * Shows each MedicalDetail as a row holding only its title. It uses the list and inflater
 * inherited from BaseSearchAdapter and takes a recycled row's TextView from the ViewHolder stored
 * in its tag.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.MedicalDetail;

import java.util.List;

/**
 * 民间疗法适配器
 *
 */
public class PathListAdapter extends BaseSearchAdapter
{
	public PathListAdapter(Context context, List<MedicalDetail> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.path_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.path_list_item_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		MedicalDetail item = mList.get(position);
		// A null item leaves the recycled row's earlier title in place.
		if(item != null){
			viewHolder.titleView.setText(item.title);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView titleView;
	}
}
