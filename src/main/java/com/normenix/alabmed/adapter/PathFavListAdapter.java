/*
 * Shows favorite entries grouped by type in an expandable list. GroupListAdapter receives the
 * PathFavorites list and, through children(), each group's subList. Both view methods build a
 * one-text row with textRow: the group row from the type name and the child row from the entry
 * title.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.MedicalDetail;
import com.normenix.alabmed.model.PathFavorites;

import java.util.List;

/**
 * 临床路径收藏适配器: 每种类型为一组(显示类型名), 其收藏条目为子项. getChild 返回 MedicalDetail.
 */
public class PathFavListAdapter extends GroupListAdapter<PathFavorites, MedicalDetail> {

	public PathFavListAdapter(Context context, List<PathFavorites> list) {
		super(context, list);
	}

	@Override
	protected List<MedicalDetail> children(PathFavorites group) {
		// The group's own list is handed over as it is, not copied.
		return group.subList;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return textRow(convertView, R.layout.path_info_parent, R.id.path_info_parent_title,
				mList.get(groupPosition).typeName);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return textRow(convertView, R.layout.path_list_item, R.id.path_list_item_title,
				((MedicalDetail) getChild(groupPosition, childPosition)).title);
	}
}
