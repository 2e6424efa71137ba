/*
 * Shows ForumBoardChild items as forum_board_child rows with a title and a content line. Each line
 * is hidden when its text is empty.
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
import com.normenix.alabmed.model.ForumBoardChild;
import com.normenix.alabmed.util.AppUtil;

import java.util.List;

public class ForumSearchAdapter extends BaseAdapter {
	
	private List<ForumBoardChild> mList;
	private LayoutInflater inflater;
	
	public ForumSearchAdapter(Context context,List<ForumBoardChild> list){
		inflater=LayoutInflater.from(context);
		mList=list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// Views are looked up once per inflated row and reused through the tag on recycled rows.
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.forum_board_child, null);
			viewHolder=new ViewHolder();
			viewHolder.iconView=(ImageView)convertView.findViewById(R.id.forum_board_list_icon);
			viewHolder.titleView=(TextView)convertView.findViewById(R.id.forum_board_list_title);
			viewHolder.contentView=(TextView)convertView.findViewById(R.id.forum_board_list_content);
			convertView.setTag(viewHolder);		
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		ForumBoardChild item=mList.get(position);
		// A null item leaves a recycled row showing whatever it held before.
		if(item!=null){
			// Both branches set visibility because rows are recycled; without resetting VISIBLE, a
			// row once hidden would stay hidden for later items.
			if(AppUtil.isEmpty(item.title)){
				viewHolder.titleView.setVisibility(View.GONE);
				
			}else{
				viewHolder.titleView.setVisibility(View.VISIBLE);
				viewHolder.titleView.setText(item.title);
			}
			if(AppUtil.isEmpty(item.content)){
				viewHolder.contentView.setVisibility(View.GONE);
			}else{
				viewHolder.contentView.setVisibility(View.VISIBLE);
				viewHolder.contentView.setText(item.content);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView iconView;
		TextView titleView;
		TextView contentView;		
	}

}
