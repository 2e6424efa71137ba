package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.Medical;

import java.util.List;

/**
 * 产品库分类适配器: 一级分类为组, 其 subList 为子项. getChild 返回 Medical.
 */
public class CheckProductCategoryAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<Medical> mList;

	public CheckProductCategoryAdapter(Context context, List<Medical> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Medical> subList = mList.get(groupPosition).subList;
		return subList == null ? 0 : subList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).subList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView titleView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guide_category_list_item, null);
			titleView = (TextView) convertView.findViewById(R.id.guide_category_list_item_title);
			convertView.setTag(titleView);
		} else {
			titleView = (TextView) convertView.getTag();
		}
		titleView.setText(mList.get(groupPosition).title);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView titleView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.path_category_expandable_child, null);
			titleView = (TextView) convertView.findViewById(R.id.path_category_expandable_child_title);
			convertView.setTag(titleView);
		} else {
			titleView = (TextView) convertView.getTag();
		}
		titleView.setText(((Medical) getChild(groupPosition, childPosition)).title);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
