package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.MedicalDetail;
import com.normenix.alabmed.model.PathFavorites;

import java.util.List;

/**
 * 临床路径收藏适配器: 每种类型为一组(显示类型名), 其收藏条目为子项. getChild 返回 MedicalDetail.
 */
public class PathFavListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<PathFavorites> mList;

	public PathFavListAdapter(Context context, List<PathFavorites> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<MedicalDetail> subList = mList.get(groupPosition).subList;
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
			convertView = inflater.inflate(R.layout.path_info_parent, null);
			titleView = (TextView) convertView.findViewById(R.id.path_info_parent_title);
			convertView.setTag(titleView);
		} else {
			titleView = (TextView) convertView.getTag();
		}
		titleView.setText(mList.get(groupPosition).typeName);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView titleView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.path_list_item, null);
			titleView = (TextView) convertView.findViewById(R.id.path_list_item_title);
			convertView.setTag(titleView);
		} else {
			titleView = (TextView) convertView.getTag();
		}
		titleView.setText(((MedicalDetail) getChild(groupPosition, childPosition)).title);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
