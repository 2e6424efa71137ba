/*
 * Binds each MicroTopic to a micro_topic_list_item row. On first use it inflates the row and
 * caches its four views in a ViewHolder stored as the row tag; on reuse it reads that holder back.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.MicroTopic;
import com.normenix.alabmed.util.DateUtil;
import com.normenix.alabmed.util.image.SmartImageView;

import java.util.List;

/**
 * 微话题适配器
 *
 */
public class MicroTopicAdapter extends BaseAdapter
{
	private List<MicroTopic> mList;
	private LayoutInflater inflater;
	
	public MicroTopicAdapter(Context mContext, List<MicroTopic> mList){
		this.mList = mList;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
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
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(rowView == null){
			rowView = inflater.inflate(R.layout.micro_topic_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) rowView.findViewById(R.id.micro_topic_list_title);
			viewHolder.introduceView = (TextView) rowView.findViewById(R.id.micro_topic_list_introduce);
			viewHolder.timeView = (TextView) rowView.findViewById(R.id.micro_topic_list_time);
			viewHolder.imageView = (SmartImageView) rowView.findViewById(R.id.micro_topic_list_image);
			rowView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
		
		// A null item leaves the recycled row showing its earlier content. Otherwise the title is
		// set as plain text, introduce is parsed as HTML so its tags become styling, and addtime
		// is formatted with a 24-hour clock down to minutes.
		MicroTopic item = mList.get(position);
		if(item != null){
			// 标题
			viewHolder.titleView.setText(item.title);
			// 简介
			viewHolder.introduceView.setText(Html.fromHtml(item.introduce));
			// 时间
			String timeText = DateUtil.getDateFormat(item.addtime, "yyyy-MM-dd HH:mm");
			viewHolder.timeView.setText(timeText);
			// 图片
			viewHolder.imageView.setImageUrl(item.imageUrl);
		}
		
		

		return rowView;
	}
	
	
	/**
	 * 视图容器
	 *
	 */
	class ViewHolder{
		SmartImageView imageView;
		TextView titleView;
		TextView introduceView;
		TextView timeView;
	}
}
