/*
 * Adapts a list of Medical categories to rows of guide_category_list_item, each showing a title.
 * getItem returns the Medical at a position, and recycled rows keep their TextView in the tag.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.Medical;

import java.util.List;

/**
 * 指南分类列表适配器: 每行一个分类名称. getItem 返回 Medical.
 */
public class GuideCategoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Medical> mList;

	public GuideCategoryAdapter(Context context, List<Medical> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; unlike BaseSearchAdapter there is no fallback to an empty
		// list.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView titleView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guide_category_list_item, null);
			titleView = (TextView) convertView.findViewById(R.id.guide_category_list_item_title);
			// Kept as the tag so that a recycled row finds its TextView without another lookup.
			convertView.setTag(titleView);
		} else {
			titleView = (TextView) convertView.getTag();
		}
		titleView.setText(mList.get(position).title);
		return convertView;
	}
}
