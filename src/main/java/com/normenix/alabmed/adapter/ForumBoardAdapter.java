package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.ForumBoard;
import com.normenix.alabmed.model.ForumBoardChild;
import com.normenix.alabmed.util.image.SmartImageView;

import java.util.List;

/**
 * The forum boards: each group is a ForumBoard, its children are the boards in its lists.
 */
public class ForumBoardAdapter extends BaseExpandableListAdapter {

	private List<ForumBoard> mList;
	private LayoutInflater inflater;

	public ForumBoardAdapter(Context context, List<ForumBoard> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mList.get(groupPosition).lists.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).lists.get(childPosition);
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.forum_board_parent, null);
		}
		TextView titleView = (TextView) convertView.findViewById(R.id.forum_board_parent_title);
		titleView.setText(mList.get(groupPosition).title);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.forum_board_child, null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (SmartImageView) convertView.findViewById(R.id.forum_board_list_icon);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.forum_board_list_title);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.forum_board_list_content);
			viewHolder.countView = (TextView) convertView.findViewById(R.id.forum_board_list_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ForumBoardChild item = (ForumBoardChild) getChild(groupPosition, childPosition);
		viewHolder.iconView.setImageUrl(item.imageUrl, R.drawable.forum_listicon);
		viewHolder.titleView.setText(item.title);
		viewHolder.contentView.setText(item.content);
		viewHolder.countView.setText(item.count);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder {
		SmartImageView iconView;
		TextView titleView;
		TextView contentView;
		TextView countView;
	}
}
