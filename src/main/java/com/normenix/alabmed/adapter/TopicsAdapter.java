/*
 * Binds a list of Topic items to recycled rows that show the title, the opening rendered from
 * HTML, the date added and a remote image, with a ViewHolder caching each row's views.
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
import com.normenix.alabmed.model.Topic;
import com.normenix.alabmed.util.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TopicsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Topic> mList;
	
	public TopicsAdapter(Context context, List<Topic> list){
		this.mList = list;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.topics_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.topics_list_title);
			viewHolder.openingView = (TextView) convertView.findViewById(R.id.topics_list_opening);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.topics_list_time);
			viewHolder.imageView = (SmartImageView) convertView.findViewById(R.id.topics_list_image);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Topic topic = mList.get(position);
		// A null entry leaves the recycled row showing its previous topic.
		if(topic!=null){
			viewHolder.titleView.setText(topic.title);
			viewHolder.openingView.setText(Html.fromHtml(topic.opening));
			
			// addtime is in seconds; the cast happens before the multiply, so 1500000000 becomes
			// 1500000000000 ms without int overflow.
			Date date = new Date((long)topic.addtime*1000);
			// A new formatter is made per bind and uses the device's default time zone.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");  
			String time = simpleDateFormat.format(date); 
			viewHolder.timeView.setText(time);
			viewHolder.imageView.setImageUrl(topic.imageUrl);
		}
		return convertView;
	}
	class ViewHolder{
		TextView titleView;
		TextView openingView;
		TextView timeView;
		SmartImageView imageView;
	}
}
