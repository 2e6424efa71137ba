/*
 * Fills search_user_item rows from a list of User results. The list view asks getView for each
 * visible position. A new row is inflated and its three views cached in a ViewHolder tag, while a
 * recycled row reuses its holder. The avatar, display name and remark are then written from the
 * user at that position.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.User;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.image.SmartImageView;

import java.util.List;

/**
 * Users found by a search: avatar, nickname (the username when there is none) and remark.
 */
public class SearchUserAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<User> mList;

    public SearchUserAdapter(Context mContext, List<User> mList) {
        inflater = LayoutInflater.from(mContext);
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // Requires a non-null list; getItem and getView also index it directly by position.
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
            convertView = inflater.inflate(R.layout.search_user_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (SmartImageView) convertView.findViewById(R.id.search_user_image);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.search_user_name);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.search_user_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        User user = mList.get(position);
        viewHolder.imageView.setImageUrl(user.image, R.drawable.more_usercenter_default);
        // Falls back to the username whenever AppUtil.isNotEmpty rejects the nickname; for
        // example, a user with an empty nickname and the username user01 shows as user01.
        viewHolder.nameView.setText(AppUtil.isNotEmpty(user.nickname) ? user.nickname : user.username);
        // The remark is set on every bind, so a recycled row never keeps another user's remark.
        viewHolder.contentView.setText(user.remark);
        return convertView;
    }

    class ViewHolder {
        SmartImageView imageView;
        TextView nameView;
        TextView contentView;
    }
}
