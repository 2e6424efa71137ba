/*
 * Shared base for two-level lists: the groups are the elements of mList, and each group's children
 * come from the subclass's children method. Counts, lookups and ids are derived here, so a
 * subclass writes only children and the two row views. textRow covers rows that consist of a
 * single TextView.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 两级列表适配器的共用部分: 组为 mList 的元素, 子项为 children(组) 的元素 (null 视为没有子项).
 */
public abstract class GroupListAdapter<G, C> extends BaseExpandableListAdapter {

	protected LayoutInflater inflater;
	protected List<G> mList;

	public GroupListAdapter(Context context, List<G> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	protected abstract List<C> children(G group);

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<C> children = children(mList.get(groupPosition));
		// A null list counts as an empty group; a group whose children list was never filled
		// reports 0.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children(mList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions and are unique only within one group; hasStableIds returning false
		// tells the list not to rely on them across changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** A row of one TextView (kept as the row's tag), inflated unless recycled, showing the text. */
	protected View textRow(View convertView, int layout, int textId, CharSequence text) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, null);
			// The TextView itself is kept as the tag, so a recycled row skips the lookup.
			convertView.setTag(convertView.findViewById(textId));
		}
		((TextView) convertView.getTag()).setText(text);
		return convertView;
	}
}
