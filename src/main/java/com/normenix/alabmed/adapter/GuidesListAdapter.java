/*
 * Binds Dynamics entries into rows with an avatar, a username, a date, an HTML content block and a
 * note that has expressions swapped for images. Each entry's type decides whether the note
 * container is shown. The holder for the row being bound is kept in the field viewHolder, and
 * initContentView works on that field, so getView must assign it before calling that method.
 * Tapping an avatar opens the poster's personal page when the user is logged in, and otherwise
 * offers a login prompt.
 */
package com.normenix.alabmed.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.fragment.TextViewFixTouchConsume;
import com.normenix.alabmed.activity.more.PersonalActivity;
import com.normenix.alabmed.model.Dynamics;
import com.normenix.alabmed.util.DateUtil;
import com.normenix.alabmed.util.ExpressionUtil;
import com.normenix.alabmed.util.ImageTagHandler;
import com.normenix.alabmed.util.image.SmartImageView;
import com.normenix.alabmed.util.urlimage.MyImageGetter;

import java.util.List;

public class GuidesListAdapter extends BaseAdapter {
	private List<Dynamics> mList;
	private LayoutInflater inflater;
	Context mContext;

	public GuidesListAdapter(Context context,List<Dynamics> list)
	{
		inflater=LayoutInflater.from(context);
		mList=list;
		mContext=context;

	}
	
	public  void update(List<Dynamics> list){
		this.mList=list;
		notifyDataSetChanged();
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
	
	/**
	 * Shared across getView calls: item is the entry being bound and item2 the entry read at tap
	 * time.
	 */
	Dynamics item;
	Dynamics item2;
	/**
	 * Holds the holder of the row currently being bound; initContentView reads it.
	 */
	ViewHolder viewHolder = null;
	@Override
	public View getView( final int pos, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.guides_list_item, null);
			
			viewHolder=new ViewHolder();
			viewHolder.imageView=(SmartImageView)convertView.findViewById(R.id.guides_list_item_image);
			viewHolder.username=(TextView)convertView.findViewById(R.id.guides_list_item_title);
			viewHolder.descView=(TextView)convertView.findViewById(R.id.guides_list_item_desc);
		
			viewHolder.date=(TextView)convertView.findViewById(R.id.guides_list_item_date);
			
			viewHolder.note = (TextView) convertView.findViewById(R.id.guides_list_item_note);

			viewHolder.noteView = (LinearLayout) convertView.findViewById(R.id.guides_list_item_view);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		item=mList.get(pos);
		if(item!=null){
			viewHolder.username.setText(item.username);
			viewHolder.imageView.setImageUrl(item.uid_image, R.drawable.more_usercenter_default);
			// The date is parsed as a long from a string, so a non-numeric value throws
			// NumberFormatException from getView.
			String time=DateUtil.getDateFormat(Long.parseLong(item.date), "yyyy-MM-dd");
			viewHolder.date.setText(time);
			// Has to run after viewHolder is assigned above; a non-numeric type also throws here.
			initContentView(Integer.parseInt(item.type));
			// The content is rendered into the note view, and MyImageGetter is given that same
			// view.
			viewHolder.note.setText(Html.fromHtml(item.content,new MyImageGetter(mContext, viewHolder.note), new ImageTagHandler(mContext)));

			// Link taps in the note go through TextViewFixTouchConsume.LocalLinkMovementMethod.
			viewHolder.note.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

			// Matches bracketed lowercase codes such as "[smile]", including the empty "[]".
			String pattern="\\[[a-z]*\\]";		
			// The note field fills descView; if the expression pass throws, descView keeps its
			// text from the previous bind.
			Spanned spanned = Html.fromHtml(item.note,new MyImageGetter(mContext, viewHolder.descView), new ImageTagHandler(mContext));				
	    	SpannableString spannableString;
	    	
				try {
					spannableString = ExpressionUtil.getExpressionImage(mContext, spanned, pattern);
					viewHolder.descView.setText(spannableString);
					viewHolder.descView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
		}
		
		// The item is read again by position when tapped, so the page that opens follows the
		// current list contents.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(MyApplication.userConfig.isLogin()){
					item2=mList.get(pos);
					Intent intent=new Intent();
					intent.putExtra("uuid",item2.uid);
					intent.putExtra("username", item2.username);
					intent.putExtra("userimg", item2.uid_image);
					intent.setClass(mContext, PersonalActivity.class);
					mContext.startActivity(intent);					
				}else{
					AlertDialog dialog = new AlertDialog.Builder(mContext)			
									.setTitle(R.string.dialog_prompt)
									.setMessage("您未登录，是否登录？")								
									.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {	
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
										}
									})
									.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {								
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent=new Intent();
											intent.setClass(mContext, LoginActivity.class);								
											mContext.startActivity(intent);
										}
									}).show();				
				}				
			}
		});
		
		
		return convertView;
	}
	

	
	/**
	 * 
	 * @param type
	 * 动态类型，1、2隐藏noteView，3、4显示noteView
	 */
	private void initContentView(int type){
		// Types 1 and 2 hide the note container and types 3 and 4 show it; any other value leaves
		// it as the recycled row had it.
		switch(type){
		case 1:
			viewHolder.noteView.setVisibility(View.GONE);
			break;
		case 2:
			viewHolder.noteView.setVisibility(View.GONE);
			break;
		case 3:
			viewHolder.noteView.setVisibility(View.VISIBLE);
			break;
		case 4:
			viewHolder.noteView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	class ViewHolder{
		SmartImageView imageView;
		TextView username;
		TextView descView;
		TextView date;
		TextView note;
		LinearLayout noteView;
	}

}
