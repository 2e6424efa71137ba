/*
 * Shows a chat conversation as a list of Notice messages, each rendered from HTML in a chat_item
 * row. The bubble, avatar and text align left for other senders and right for the logged-in user.
 * The adapter keeps and changes the list given to its constructor: addMessage, addMessages and
 * clear edit it and then call notifyDataSetChanged so the list redraws. getView recycles rows
 * through a ViewHolder whose setData does all binding.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.model.Notice;
import com.normenix.alabmed.util.image.SmartImageView;
import com.normenix.alabmed.util.urlimage.MyImageGetter;

import java.util.List;

public class SimpleChatAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	
	/**
	 * 消息列表
	 */
	private List<Notice> privNoticeList;
	/**
	 * Avatar URLs fixed at construction: mineImageUrl for the user's own messages, otherImageUrl
	 * for all others.
	 */
	String mineImageUrl;
	String otherImageUrl;
	
	public SimpleChatAdapter(Context context, List<Notice> noticeList, 
			String mineImageUrl, String otherImageUrl) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		// The reference is stored, not copied, so adding or clearing here also changes the
		// caller's list.
		this.privNoticeList = noticeList;
		this.mineImageUrl = mineImageUrl;
		this.otherImageUrl= otherImageUrl;
	}
	
	/**
	 * 添加一条消息
	 * 
	 * @param notice
	 */
	public void addMessage(Notice notice) {
		privNoticeList.add(notice);
		notifyDataSetChanged();
	}

    /**
     * 批量添加消息
     * @param msgList
     */
	public void addMessages(List<Notice> msgList) {
		privNoticeList.addAll(msgList);
		notifyDataSetChanged();
	}
	
	public void clear() {
		privNoticeList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Built once per inflated row and reused for every message that row later shows.
	 */
	private class ViewHolder {
		RelativeLayout chat_layout;
		SmartImageView image;
		TextView text;			//对话内容

		public ViewHolder(View convertView) {
			chat_layout = (RelativeLayout)convertView.findViewById(R.id.chat_item);
			image= (SmartImageView) convertView.findViewById(R.id.chat_headicon);
			text = (TextView) convertView.findViewById(R.id.chat_msg);
		}

		public void setData(final Notice notice) {
			// These are the views' live layout params, edited in place by the addRule calls below.
			RelativeLayout.LayoutParams rl_chat_left = (RelativeLayout.LayoutParams) chat_layout.getLayoutParams();
			RelativeLayout.LayoutParams rl_tv_msg_left = (RelativeLayout.LayoutParams) text.getLayoutParams();
			RelativeLayout.LayoutParams rl_iv_headicon_left = (RelativeLayout.LayoutParams) image.getLayoutParams();
			
			// Html.fromHtml asks this for each img tag; the picture is fetched off the UI thread
			// and the text is set again, fitted to its width, when it arrives.
			Html.ImageGetter imgGetter = new MyImageGetter(context, text);
	            
	        Spanned thisNotice = Html.fromHtml(notice.content, imgGetter, null);
	        text.setText(thisNotice);
			
			// 设置文本背景以及头像位置（根据发送方左右对齐）
			if (!notice.from.equals(MyApplication.userConfig.getUserId())) {
				rl_chat_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				rl_chat_left.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

				rl_iv_headicon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				rl_iv_headicon_left.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				
				rl_tv_msg_left.addRule(RelativeLayout.RIGHT_OF, R.id.chat_headicon);
				rl_tv_msg_left.addRule(RelativeLayout.LEFT_OF, 0);
				
				text.setBackgroundResource(R.drawable.more_usercenter_listbg);
				image.setImageUrl(otherImageUrl);
			} else {
				rl_chat_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				rl_chat_left.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

				rl_iv_headicon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				rl_iv_headicon_left.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				
				rl_tv_msg_left.addRule(RelativeLayout.RIGHT_OF, 0);
				rl_tv_msg_left.addRule(RelativeLayout.LEFT_OF, R.id.chat_headicon);
				
				text.setBackgroundResource(R.drawable.more_usercenter_listbg_right);				
				image.setImageUrl(mineImageUrl);
			}
		}
	}
	
	@Override
	public int getCount() {
		return privNoticeList.size();
	}

	@Override
	public Notice getItem(int position) {
		return privNoticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id moves to another message after clear or a change
		// earlier in the list.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Notice notice = getItem(position);
		
		ViewHolder holder = null;		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chat_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
	
		holder.setData(notice);
		return convertView;		
	}
}
