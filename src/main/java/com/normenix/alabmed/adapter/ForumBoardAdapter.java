/*
 * Lists forum boards in two levels: each ForumBoard is a group showing its title, and the
 * ForumBoardChild entries in its lists field are its children. Group rows use the shared
 * single-text row from textRow. Child rows show an icon loaded from a URL, a title, a content line
 * and a count, and their views are cached in a ViewHolder tag.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.ForumBoard;
import com.normenix.alabmed.model.ForumBoardChild;
import com.normenix.alabmed.util.image.SmartImageView;

import java.util.List;

/**
 * The forum boards: each group is a ForumBoard, its children are the boards in its lists.
 */
public class ForumBoardAdapter extends GroupListAdapter<ForumBoard, ForumBoardChild> {

	public ForumBoardAdapter(Context context, List<ForumBoard> list) {
		super(context, list);
	}

	@Override
	protected List<ForumBoardChild> children(ForumBoard group) {
		return group.lists;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return textRow(convertView, R.layout.forum_board_parent, R.id.forum_board_parent_title,
				mList.get(groupPosition).title);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// On a child row's first use its four views are looked up once and kept in the tag, so
			// recycled rows skip findViewById.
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
		// forum_listicon is passed as the default image for the board icon.
		viewHolder.iconView.setImageUrl(item.imageUrl, R.drawable.forum_listicon);
		viewHolder.titleView.setText(item.title);
		viewHolder.contentView.setText(item.content);
		viewHolder.countView.setText(item.count);
		return convertView;
	}

	/**
	 * Holds the views of one child row, found once and stored as that row's tag.
	 */
	class ViewHolder {
		SmartImageView iconView;
		TextView titleView;
		TextView contentView;
		TextView countView;
	}
}
