/*
 * Binds SlidingMenu entries to sliding_menu_list_item rows, each with an icon and a name. getView
 * inflates a row only when the list view offers none to recycle and caches the two views in a
 * ViewHolder tag. It then sets the icon resource and the name from the menu at that position.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.SlidingMenu;

import java.util.List;

/**
 * 首页频道菜单适配器: 图标和名称. getItem 返回菜单本身, 选中后原样回传给首页.
 */
public class SlidingMenuListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SlidingMenu> mList;

	public SlidingMenuListAdapter(Context context, List<SlidingMenu> list) {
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
		// The id is the position, so it stays valid only while the menu list keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sliding_menu_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SlidingMenu menu = mList.get(position);
		// getIcon() must be a drawable resource id, as setImageResource expects.
		viewHolder.iconView.setImageResource(menu.getIcon());
		viewHolder.nameView.setText(menu.getName());
		return convertView;
	}

	class ViewHolder {
		ImageView iconView;
		TextView nameView;
	}
}
