/*
 * Binds Favorites entries to recycled forum_item rows, showing the image, title, nickname and
 * addtime formatted as yyyy-MM-dd. getView inflates a row once and caches its child views in a
 * ViewHolder kept as the row's tag. Later binds reuse that tag instead of searching the view tree
 * again. update swaps the backing list and asks the list to redraw.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.Favorites;
import com.normenix.alabmed.util.DateUtil;
import com.normenix.alabmed.util.image.SmartImageView;

import java.util.List;

public class FavoritesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Favorites> mList;

    public FavoritesAdapter(Context context, List<Favorites> list) {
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
        // The position is the id, so ids don't stay with an entry across update.
        return i;
    }

    public void update(List<Favorites> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Local to each call, so no other method depends on which row was bound last.
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.forum_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (SmartImageView) view.findViewById(R.id.forum_item_image);
            viewHolder.titleView = (TextView) view
                    .findViewById(R.id.forum_item_title);
            viewHolder.userView = (TextView) view
                    .findViewById(R.id.forum_item_user);
            viewHolder.timeView = (TextView) view.findViewById(R.id.forum_item_time);
            viewHolder.readReplyView = (TextView) view.findViewById(R.id.forum_item_reply_read);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A null entry is skipped, which leaves a recycled row showing the previous entry's data.
        Favorites item = mList.get(i);

        if (item != null) {
            // No fallback drawable is passed here, unlike the avatar calls that pass
            // more_usercenter_default.
            viewHolder.imageView.setImageUrl(item.image);
            viewHolder.titleView.setText(item.title);
            viewHolder.userView.setText(item.nickname);
            String time = DateUtil.getDateFormat(item.addtime, "yyyy-MM-dd");
            viewHolder.timeView.setText(time);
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
