/*
 * Shows product-library categories as an expandable list: each top-level Medical is a group and
 * its subList holds the children. GroupListAdapter supplies the counts and lookups, so this class
 * only chooses layouts: the guide category row for groups and the path category child row for
 * children, both showing the title.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.Medical;

import java.util.List;

/**
 * 产品库分类适配器: 一级分类为组, 其 subList 为子项. getChild 返回 Medical.
 */
public class CheckProductCategoryAdapter extends GroupListAdapter<Medical, Medical> {

	public CheckProductCategoryAdapter(Context context, List<Medical> list) {
		super(context, list);
	}

	@Override
	protected List<Medical> children(Medical group) {
		// A null subList makes a group with no children.
		return group.subList;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return textRow(convertView, R.layout.guide_category_list_item, R.id.guide_category_list_item_title,
				mList.get(groupPosition).title);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return textRow(convertView, R.layout.path_category_expandable_child, R.id.path_category_expandable_child_title,
				((Medical) getChild(groupPosition, childPosition)).title);
	}
}
