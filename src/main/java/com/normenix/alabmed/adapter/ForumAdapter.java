/*
 * Binds Forum entries to recycled forum_item rows showing the image, title, author nickname, date,
 * and reply and read counts. getView inflates each row once, keeps its child views in a ViewHolder
 * attached as the tag, and refills them from the entry at the requested position.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.Forum;
import com.normenix.alabmed.util.DateUtil;
import com.normenix.alabmed.util.image.SmartImageView;

import java.util.List;

public class ForumAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Forum> mList;

	public ForumAdapter(Context context, List<Forum> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, not entry identities.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ViewHolder viewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.forum_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (SmartImageView) view
					.findViewById(R.id.forum_item_image);
			viewHolder.titleView = (TextView) view
					.findViewById(R.id.forum_item_title);
			viewHolder.userView = (TextView) view
					.findViewById(R.id.forum_item_user);
			viewHolder.timeView = (TextView) view
					.findViewById(R.id.forum_item_time);
			viewHolder.readReplyView = (TextView) view
					.findViewById(R.id.forum_item_reply_read);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Forum item = mList.get(i);

		// A null entry leaves the recycled row's old content in place.
		if (item != null) {
			viewHolder.imageView.setImageUrl(item.imageUrl);
			viewHolder.titleView.setText(item.title);
			viewHolder.userView.setText(item.nickname);
			String time = DateUtil
					.getDateFormat(item.addtime, "yyyy-MM-dd");
			viewHolder.timeView.setText(time);
			// Replies come first; for example, replycount 3 and readcount 120 show "3/120".
			viewHolder.readReplyView.setText(item.replycount + "/"
					+ item.readcount);
		}
		return view;
	}

	class ViewHolder {
		SmartImageView imageView;
		TextView titleView;
		TextView userView;
		TextView timeView;
		TextView readReplyView;
	}
}
