/*
 * Displays system notices as rows of title, short date and content, rebinding recycled notice_item
 * rows through a ViewHolder tag.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.Notice;
import com.normenix.alabmed.util.DateUtil;

import java.util.List;

public class SysNoticeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Notice> mList;
    
    /**
     * Keeps the caller's list; nothing here replaces it, so new notices appear only after that
     * list changes and notifyDataSetChanged is called.
     */
    public SysNoticeAdapter(Context mContext, List<Notice> mList) {
        inflater = LayoutInflater.from(mContext);
        this.mList = mList;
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
        // Position serves as the id.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notice_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.notice_title);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.notice_time);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.notice_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        Notice notice = mList.get(position);
        // Null entries skip binding, so a recycled row keeps what it last showed.
        if (null != notice) {
            viewHolder.titleView.setText(notice.title);
            // Formatted as two-digit month, dash, two-digit day; year and time of day are dropped.
            String time = DateUtil.getDateFormat(notice.addtime, "MM-dd");
            viewHolder.timeView.setText(time);
            viewHolder.contentView.setText(notice.content);
        }
        return convertView;
    }
    
    /**
     * Holds the three text views found once per inflated row.
     */
    class ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView contentView;
    }
}
