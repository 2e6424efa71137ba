/*
 * Adapts a list of ForumBoardChild to rows of add_favorite_item, each showing the board's title.
 * The list is held by reference, so changes to it show once the adapter is notified.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.ForumBoardChild;

import java.util.List;

/**
 * The boards offered in the "add favorite board" dialog, one title a row.
 */
public class AddFavoriteAdapter extends BaseAdapter {

	private List<ForumBoardChild> mList;
	private LayoutInflater inflater;

	public AddFavoriteAdapter(Context context, List<ForumBoardChild> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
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
		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its title is reset; the TextView is looked up
		// on every call because no holder is kept.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_favorite_item, null);
		}
		TextView titleView = (TextView) convertView.findViewById(R.id.add_favorite_title);
		titleView.setText(mList.get(position).title);
		return convertView;
	}
}
