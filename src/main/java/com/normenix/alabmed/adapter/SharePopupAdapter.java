/*
 * Feeds the share popup's list with SharePopupMenu items, each drawn as an icon and a name in
 * share_popup_list_item. Rows are recycled through a ViewHolder tag. Each bind reads imageRes and
 * name straight from the item at that position.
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
import com.normenix.alabmed.app.SharePopupMenu;

import java.util.List;

/**
 * 分享/收藏弹出菜单适配器. 每次绘制都读取菜单项的当前图标和名称, 所以调用方改动菜单项后再弹出即显示新状态.
 */
public class SharePopupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SharePopupMenu> mList;

	public SharePopupAdapter(Context context, List<SharePopupMenu> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		// The menu list must be non-null; its size is the number of popup entries.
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_popup_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.share_popup_image);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.share_popup_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SharePopupMenu item = mList.get(position);
		// imageRes is a drawable resource id; setting it on every bind keeps a recycled row from
		// showing another entry's icon.
		viewHolder.imageView.setImageResource(item.imageRes);
		viewHolder.nameView.setText(item.name);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView nameView;
	}
}
