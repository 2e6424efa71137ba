/*
 * Shows favorited NewsHomePush items in news_favorites_list_item rows. update() swaps in a new
 * list and redraws. getView reuses recycled rows through a ViewHolder tag and sets the title and
 * description for each item. It then either loads the thumbnail URL into the SmartImageView or
 * hides that view.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.NewsHomePush;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.image.SmartImageView;

import java.util.List;

/**
 * 资讯收藏列表适配器: 缩略图、标题和描述.
 */
public class NewsFavoritesListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<NewsHomePush> mList;

	public NewsFavoritesListAdapter(Context context, List<NewsHomePush> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	/**
	 * Replaces the list reference and calls notifyDataSetChanged, so the list view asks for the
	 * count and the rows again.
	 */
	public void update(List<NewsHomePush> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must not be null here, because size() is called on it directly.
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
			convertView = inflater.inflate(R.layout.news_favorites_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (SmartImageView) convertView.findViewById(R.id.news_list_item_image);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.news_list_item_title);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.news_list_item_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NewsHomePush item = mList.get(position);
		viewHolder.titleView.setText(item.getTitle());
		viewHolder.descView.setText(item.getDescription());
		// Visibility is set in both branches because a recycled row may have been hidden by an
		// earlier item with no thumbnail; GONE also gives up the image's space in the layout.
		if (AppUtil.isNotEmpty(item.getThumb())) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageView.setImageUrl(item.getThumb());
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
