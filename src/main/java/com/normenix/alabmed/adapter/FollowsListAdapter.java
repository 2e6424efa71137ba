/*
 * Binds Follows entries to fans_list_item rows with an avatar, a name and a follow button labelled
 * from the entry's type. getView caches child views in a tagged ViewHolder and sets the label
 * through btnView, which reads the shared viewHolder field. It also attaches a click listener that
 * sends a follow or unfollow request through HttpHelper. The listener captures the row position
 * and stores the clicked entry in item2, which the asynchronous response handler in addFriend
 * reads later.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Follows;
import com.normenix.alabmed.model.Notice;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.image.SmartImageView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class FollowsListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Follows> mList;
	Follows item;
	/**
	 * Entry behind the most recent tap; set in onClick and read again when the response arrives,
	 * so a second tap before the first reply replaces it.
	 */
	Follows item2;
	
	ViewHolder viewHolder = null;
	Context mContext;

	public FollowsListAdapter(Context context, List<Follows> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
		this.mContext = context;
	}
	
	public void update(List<Follows> list){
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {

		if (view == null) {
			view = inflater.inflate(R.layout.fans_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (SmartImageView) view
					.findViewById(R.id.fans_list_item_image);
			viewHolder.uname = (TextView) view
					.findViewById(R.id.fans_list_item_uname);
			viewHolder.followBtn = (Button) view
					.findViewById(R.id.fans_list_iten_follow);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		item = mList.get(i);

		if (item != null) {
			viewHolder.imageView.setImageUrl(item.img,R.drawable.more_usercenter_default);
			viewHolder.uname.setText(item.fusername);
			// A non-numeric type makes parseInt throw out of getView.
			btnView(Integer.parseInt(item.type));
			viewHolder.followBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Log.e("position", i+"");
					// Reads the list at tap time using the captured position, so after update the
					// tap acts on whatever entry now sits at i.
					item2 = mList.get(i);
					// Type "1" sends "0" and type "0" sends "1"; other values send nothing.
					if (item2.type.equals("1")) {
						addFriend(item2.followuid,item2.fusername,"0",i);
					} else if (item2.type.equals("0")) {
						addFriend(item2.followuid,item2.followuid,"1",i);
					}
				}
				
			});
		}
		return view;
	}

	

	class ViewHolder {
		SmartImageView imageView;
		TextView uname;
		Button followBtn;
	}

	private void btnView(int type) {
		// Types other than 0 and 1 keep the label from the row's previous bind.
		switch (type) {
		case 0:
			viewHolder.followBtn.setText(R.string.follow);
			break;
		case 1:
			viewHolder.followBtn.setText(R.string.no_follow);
			break;
		}

	}

	private void addFriend(String uuid,String uuname,String type,final int pos){
		HttpHelper.getInstance().addOrDelFriend(uuid,uuname,type, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject json) {
				try {
					// Notice.sendNotice decides success; on a DxyException its message is shown to
					// the user.
					boolean iSsend = Notice.sendNotice(json);
					if(iSsend){
						AppUtil.showShortMessage(mContext, "操作成功");
						if(item2.type.equals("1")){
						}else if(item2.type.equals("0")){
						}
					}
				} catch (DxyException e) {
					e.printStackTrace();
					AppUtil.showShortMessage(mContext, e.getMessage());
				}
			}
		});
	}

}
