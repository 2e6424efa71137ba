/*
 * Shows MedicalDetail guides with their title, source and a year-month date. It uses the list and
 * inflater inherited from BaseSearchAdapter. Each row also has a new icon, which is hidden once
 * the guide's id has a non-empty value in the guideReadCache preferences.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.MedicalDetail;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DateUtil;

import java.util.List;

public class GuideListAdapter extends BaseSearchAdapter {

	/**
	 * Private preferences file keyed by guide id as a string; any non-empty stored value counts as
	 * read.
	 */
	private SharedPreferences guideReadCache;


	public GuideListAdapter(Context context, List<MedicalDetail> list) {
		super(context, list);
		guideReadCache = context.getSharedPreferences("guideReadCache", Context.MODE_PRIVATE);
	}
	
	@Override
	public  void update(List<MedicalDetail> list){
		this.mList=list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.guide_list_item, null);
			
			viewHolder=new ViewHolder();
			
			viewHolder.titleView=(TextView) convertView.findViewById(R.id.guide_list_item_title);
			viewHolder.magazineView=(TextView) convertView.findViewById(R.id.guide_list_item_magzine);
			viewHolder.dateView=(TextView) convertView.findViewById(R.id.guide_list_item_date);
			viewHolder.iconView=(ImageView) convertView.findViewById(R.id.guide_list_item_new_icon);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}	
		MedicalDetail mr=mList.get(position);
		if(mr!=null){
			viewHolder.titleView.setText(mr.title);
			viewHolder.magazineView.setText(mr.source);
			// The date shows only year and month, in the form yyyy-MM.
			String time=DateUtil.getDateFormat(mr.instime, "yyyy-MM");
			viewHolder.dateView.setText(time);
			
			// 已读的指南不显示new图标
			String readid=guideReadCache.getString(mr.id+"", "");
			// The icon is set explicitly in both cases so a recycled row does not keep the
			// previous guide's state.
			if(AppUtil.isNotEmpty(readid)){
				viewHolder.iconView.setVisibility(View.GONE);
			}else{
				viewHolder.iconView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView titleView;
		TextView magazineView;
		TextView dateView;
		ImageView iconView;
		

	}

}
