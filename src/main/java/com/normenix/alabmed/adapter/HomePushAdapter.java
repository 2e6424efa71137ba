/*
 * Fills the news home list from NewsHomePush items, using one of two row layouts. getView asks
 * inflateViewHolder for a fresh row whenever the recycled row has no holder or its holder was
 * built for a different item type. It then fills the images and description by type and adds a
 * colored title prefix. The isFirst flag is fixed at construction and makes type-0 rows show
 * bundled drawables instead of remote thumbnails.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmero.utils.StringUtils;
import com.normenix.alabmed.R;
import com.normenix.alabmed.model.NewsHomePush;
import com.normenix.alabmed.util.image.SmartImageView;

import java.util.List;

/**
 * 健医通新闻首页Adapter
 *
 */
public class HomePushAdapter extends BaseAdapter
{
	/** Layout加载器 */
	private LayoutInflater inflater;
	/** 健医通首页信息数据 */
	private List<NewsHomePush> mList;
	/** 是否使用内置图片 */
	private boolean isFirst;
	/** 用默认的图片 */
	private final int[] homePushImages = new int[]{R.drawable.home_push_01,R.drawable.home_push_02,
			R.drawable.home_push_03, R.drawable.home_push_04, R.drawable.home_push_05};
	
	/**
	 * 构造函数
	 * @param mContext 上下文
	 * @param mList 健医通首页新闻数据
	 * @param isFirst 是否使用内置图片
	 */
	public HomePushAdapter(Context mContext, List<NewsHomePush> mList, boolean isFirst){
		inflater = LayoutInflater.from(mContext);
		this.mList = mList;
		this.isFirst = isFirst;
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
		NewsHomePush item = mList.get(position);
		Log.d("HomePush", item.toString());
		
		ViewHolder viewHolder = null;
		// A recycled row is reused only when its holder's stored type equals this item's type. For
		// example, a row built for a type-0 item is inflated again for a type-3 item even though
		// both use the single-image layout, because the check compares type values, not layouts.
		if(rowView == null){
			 //每次新加载 这里判断下type类型，这里有两种holder，一种是单图的，一种是多图的
			viewHolder = new ViewHolder();
			rowView = inflateViewHolder(item.getType(), viewHolder);
		}else{
			viewHolder = (ViewHolder) rowView.getTag();
			if(viewHolder == null || viewHolder.type != item.getType()){
				viewHolder = new ViewHolder();
				rowView = inflateViewHolder(item.getType(), viewHolder);
			}
		}
		
		if(item != null){
			String type = "";
			switch (item.getType()) {
			case 0:
				// 新闻项
				type = "";
				// 图片
				//TODO 现在有写死的图片
				if(isFirst){
					// With isFirst, the row position picks the bundled image, so position 2 shows
					// home_push_03. Without it, the thumbnail URL is loaded only when it is not
					// empty.
					viewHolder.imageView.setImageResource(homePushImages[position]);
				}else{
					if(StringUtils.isNotEmpty(item.getThumb())){
						viewHolder.imageView.setImageUrl(item.getThumb());
					}
				}
				//描述
				viewHolder.descriptionView.setText(item.getDescription());
				break;
			case 1:
				// 多图新闻
				type = "";
				if(StringUtils.isNotEmpty(item.getThumb())){
					viewHolder.imageView.setImageUrl(item.getThumb());
				}
				if(StringUtils.isNotEmpty(item.getThumb2())){
					viewHolder.imageView2.setImageUrl(item.getThumb2());
				}
				if(StringUtils.isNotEmpty(item.getThumb3())){
					viewHolder.imageView3.setImageUrl(item.getThumb3());
				}
				break;
			case 3:
				// 微话题
				type = "微话题: ";
				break;
			default:
				break;
			}
			
			// 标题项
			Spanned titleSpanned = Html.fromHtml("<font color='#4084cc'>" + type + "</font>" + item.getTitle());
			// The prefix is wrapped in a blue font tag ahead of the title. It is empty for types 0
			// and 1 and for unmatched types, so only type-3 rows show visible prefix text.
			viewHolder.titleView.setText(titleSpanned);
		}
		
		return rowView;
	}
	
	
	/**
	 * 初始化ViewHolder
	 * @param type 消息类型
	 * @param holder ViewHolder
	 */
	private View inflateViewHolder(int type, ViewHolder holder){
		View rowView;
		
		// Type 1 gets the three-image layout, whose holder has no description view. Every other
		// type, including 3, gets the single-image layout, whose holder leaves imageView2 and
		// imageView3 null.
		if(type == 1){
			rowView = inflater.inflate(R.layout.home_push_photo_item, null);
			holder.imageView = (SmartImageView) rowView.findViewById(R.id.home_push_item_image_1);
			holder.imageView2 = (SmartImageView) rowView.findViewById(R.id.home_push_item_image_2);
			holder.imageView3 = (SmartImageView) rowView.findViewById(R.id.home_push_item_image_3);
			holder.titleView = (TextView) rowView.findViewById(R.id.home_push_item_title);
		}else{
			rowView = inflater.inflate(R.layout.home_push_item, null);
			holder.imageView = (SmartImageView) rowView.findViewById(R.id.home_push_item_image);
			holder.titleView = (TextView) rowView.findViewById(R.id.home_push_item_title);
			holder.descriptionView = (TextView) rowView.findViewById(R.id.home_push_item_description);
		}
		
		holder.type = type;
		rowView.setTag(holder);
		
		return rowView;
	}
	
	
	/**
	 * 视图容器
	 *
	 */
	class ViewHolder{
		SmartImageView  imageView;
		TextView titleView;
		TextView descriptionView;
		SmartImageView imageView2;
		SmartImageView imageView3;
		int type;
	}

}
