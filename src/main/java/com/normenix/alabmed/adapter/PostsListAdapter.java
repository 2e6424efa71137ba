/*
 * Binds Posts to post_list_item rows, caching the four views in a ViewHolder on first inflation.
 * Each row shows the poster's image with a fallback drawable, the poster name, the date of
 * lastpost, and the subject rendered as HTML with bracketed expression codes turned into images.
 * update swaps in a new list and triggers a rebind.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.fragment.TextViewFixTouchConsume;
import com.normenix.alabmed.model.Posts;
import com.normenix.alabmed.util.DateUtil;
import com.normenix.alabmed.util.ExpressionUtil;
import com.normenix.alabmed.util.ImageTagHandler;
import com.normenix.alabmed.util.image.SmartImageView;
import com.normenix.alabmed.util.urlimage.MyImageGetter;

import java.util.List;

public class PostsListAdapter extends BaseAdapter {
	/** Layout加载器 */
	private LayoutInflater inflater;
	private List<Posts> mList;
	Context mContext;
	/** 用户姓名 */
	private String uName;
	/** 用户头像 */
	private Bitmap iBitmap;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param mList 帖子数据
	 */
	public PostsListAdapter(Context context, List<Posts> mList) {
		this.inflater = LayoutInflater.from(context);
		this.mList = mList;
		this.mContext = context;
	}

	public void update(List<Posts> mList) {
		this.mList = mList;
		this.notifyDataSetChanged();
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
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.post_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (SmartImageView)rowView.findViewById(R.id.post_list_item_image);
			viewHolder.titleView = (TextView) rowView.findViewById(R.id.post_list_item_title);
			viewHolder.descView = (TextView) rowView.findViewById(R.id.post_list_item_desc);
			viewHolder.date = (TextView)rowView.findViewById(R.id.post_list_item_date);
			rowView.setTag(viewHolder);	
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		Posts item = mList.get(position);
		if (item != null) {
			// The image falls back to more_usercenter_default, and the title view shows the
			// poster's name rather than the post subject.
			viewHolder.imageView.setImageUrl(item.img, R.drawable.more_usercenter_default);		
			viewHolder.titleView.setText(item.uname);
			// lastpost is parsed as a long and passed to DateUtil unchanged with a year-month-day
			// pattern; a non-numeric value throws NumberFormatException out of getView.
			String time = DateUtil.getDateFormat( Long.parseLong(item.lastpost), "yyyy-MM-dd");
			viewHolder.date.setText(time);
			// 帖子内容
			// 过滤如[haha]这样的字符串
			String pattern = "\\[[a-z]*\\]";
			Spanned spanned = Html.fromHtml(item.subject,
					new MyImageGetter(mContext, viewHolder.descView),
					new ImageTagHandler(mContext));
			// The converted text and the link-aware movement method are set together, and only
			// when the expression pass succeeds. On one of the three caught exceptions, descView
			// is not updated by this bind.
			try {
				SpannableString spannableString = ExpressionUtil
						.getExpressionImage(mContext, spanned, pattern);
				viewHolder.descView.setText(spannableString);
				viewHolder.descView
						.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
								.getInstance());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			

		}
		return rowView;
	}
	
	/**
	 * Item容器
	 */
	class ViewHolder {
		TextView titleView;
		TextView date;
		SmartImageView imageView;
		TextView descView;
		// 用户头像
		Bitmap uImg;
	}

}
