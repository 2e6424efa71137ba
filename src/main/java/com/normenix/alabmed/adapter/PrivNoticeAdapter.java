/*
 * Lists Notice conversations in the same search_user_item layout that the user search uses, with
 * avatar, nickname and message views. getView inflates a row only when none is recycled and keeps
 * its three views in a ViewHolder set as the tag. It then loads the avatar URL, the nickname and
 * the HTML-parsed message of the notice at that position.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.Notice;
import com.normenix.alabmed.util.image.SmartImageView;

import java.util.List;

/**
 * Private conversations: the other party's avatar and nickname with the latest message.
 */
public class PrivNoticeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Notice> mList;

    public PrivNoticeAdapter(Context mContext, List<Notice> mList) {
        inflater = LayoutInflater.from(mContext);
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // The list must not be null; an empty list shows no conversations.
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
        if (convertView == null) {
            // The search_user_* ids are shared with SearchUserAdapter, so a change to that layout
            // changes both lists.
            convertView = inflater.inflate(R.layout.search_user_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (SmartImageView) convertView.findViewById(R.id.search_user_image);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.search_user_name);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.search_user_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Notice notice = mList.get(position);
        // The more_usercenter_default drawable is passed with the URL for the avatar, as
        // SearchUserAdapter also does.
        viewHolder.imageView.setImageUrl(notice.imageUrl, R.drawable.more_usercenter_default);
        viewHolder.nameView.setText(notice.nickname);
        // The message is HTML, as in the conversation itself.
        viewHolder.contentView.setText(Html.fromHtml(notice.content));
        return convertView;
    }

    class ViewHolder {
        SmartImageView imageView;
        TextView nameView;
        TextView contentView;
    }
}
