/*
 * Shows News items in news_list_item rows, which use the same view ids as the favorites list. The
 * list can be swapped with update(). getView recycles rows through a ViewHolder tag and copies the
 * title and description from the item's public fields. It loads the image URL only when one is
 * present.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.News;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.image.SmartImageView;

import java.util.List;

/**
 * 资讯列表适配器: 图片、标题和摘要.
 */
public class NewsListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<News> mList;

	public NewsListAdapter(Context context, List<News> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	/**
	 * Takes the new list by reference; later changes to that list need another
	 * notifyDataSetChanged.
	 */
	public void update(List<News> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Requires a non-null list, since size() is called on it.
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
			convertView = inflater.inflate(R.layout.news_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (SmartImageView) convertView.findViewById(R.id.news_list_item_image);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.news_list_item_title);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.news_list_item_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		News item = mList.get(position);
		viewHolder.titleView.setText(item.title);
		viewHolder.descView.setText(item.description);
		// An empty image hides the view with GONE, so the VISIBLE branch must undo that when a
		// recycled row is reused for an item that has an image.
		if (AppUtil.isNotEmpty(item.image)) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageView.setImageUrl(item.image);
		} else {
			viewHolder.imageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		SmartImageView imageView;
		TextView titleView;
		TextView descView;
	}
}
