/*
 * Lists SystemNotification records in more_notification_listitem rows, each with a title TextView
 * and a content TextView. The adapter holds the caller's list as given. getView binds the
 * notification at each position into a row that is recycled through a ViewHolder kept in the view
 * tag.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.db.domain.SystemNotification;

import java.util.List;

/**
 * System announcements from the local database: title and the start of the content.
 */
public class NotificationListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SystemNotification> mList;

    public NotificationListAdapter(Context mContext, List<SystemNotification> mList) {
        inflater = LayoutInflater.from(mContext);
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list simply shows no rows.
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
        ViewHolder viewHolder = null;
        // Inflation and the two findViewById calls happen only for a new row; a recycled row hands
        // back its holder through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.more_notification_listitem, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both fields are rewritten on every bind, so a recycled row does not keep an old
        // notification's text.
        SystemNotification noti = mList.get(position);
        viewHolder.titleView.setText(noti.getTitle());
        viewHolder.contentView.setText(noti.getContent());
        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        TextView contentView;
    }
}
