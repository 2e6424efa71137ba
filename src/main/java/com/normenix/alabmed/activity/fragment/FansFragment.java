/*
 * Shows the fans of the user in the static uuid field as a paged pull-to-refresh list, loading
 * pages the same way as the dynamics list: a first load, a pull, or a footer click leads to
 * initFansList, which merges pages into fansList and mTempFansList. Tapping a row opens that fan's
 * personal page, unless the fan is the current user. The inner FansListAdapter draws each row with
 * an avatar, a name and a follow button whose icon depends on the fan's type. Pressing the button
 * sends the opposite type through HttpHelper.addOrDelFriend, and on reported success fresData
 * reloads from page 1 so every row shows the new follow state.
 */
package com.normenix.alabmed.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.more.PersonalActivity;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Fans;
import com.normenix.alabmed.model.Notice;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.image.SmartImageView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FansFragment extends Fragment {
	
	/** 基础信息 **/
	private Context mContext; // 上下文
	private View view; // 主界面显示
	private PullToRefreshListView pullToRefreshListView; // 刷新列表信息
	public  ListView listView; // 列表信息
	private View footView; // 底部更多按钮
	private TextView footTextView;
	private View noResultView; // 没有数据时显示的界面
	private List<Fans> fansList;
	private FansFragment fansFragment;
	/**
	 * The same list object is handed to each new FansListAdapter and read by item clicks; it is
	 * refilled from fansList after every successful load.
	 */
	private List<Fans> mTempFansList;
	private boolean isMoreClicked = false;
	private FansListAdapter mAdapter;
	private PageBean pageBean;

	private boolean isRefresh; // 用于判断是手动刷新还是自动刷新

	public static String uuid; // 用户的uuid
PersonalActivity mpActivity = new PersonalActivity();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used for the network check, toasts and adapter inflation, so
		// none of these hold on to the activity.
		mContext = getActivity().getApplicationContext();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.post_list_fragment, null);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.post_list);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setFastScrollEnabled(false);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(onItemClickListener);
		footView = inflater.inflate(R.layout.list_footview, null);
		footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
		footTextView.setOnClickListener(moreItemBtnClickListener);
		footView.setVisibility(View.GONE);
		fansList = new ArrayList<Fans>();
		mTempFansList = new ArrayList<Fans>();
		mTempFansList.addAll(fansList);
		pageBean = new PageBean();
		pageBean.count = 0;
		noResultView = getLinearLayout();
		showListData();
		return view;
	}
	/**
	 * Does the same as a pull refresh, but the adapter can call it after a follow change; it
	 * resets to page 1 and replaces the list. Because isRefresh is set, the callback also calls
	 * onRefreshComplete.
	 */
	public void fresData(){
		isRefresh = true;
		FansFragment.this.pageBean.pageIndex = 1;
		initFansList("20", pageBean.pageIndex + "");
	}
	// 刷新
	PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			isRefresh = true;
			FansFragment.this.pageBean.pageIndex = 1;
			initFansList("20", pageBean.pageIndex + "");
		}
	};
	// 设置列表点击事件
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view,
				int position, long id) {
			Fans fans = null;
			try {
				// Positions are offset by one from the data index; clicks outside the data range
				// throw here and are swallowed, leaving fans null.
				fans = mTempFansList.get(position - 1);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			if (fans != null) {
				Log.e("fans", fans.toString());
				
				// The profile opens only when the fan is not the current user, as judged by either
				// AppUtil.uidIsEqualUuid or a match with the static uuid.
				if(!(AppUtil.uidIsEqualUuid(fans.id) || FansFragment.uuid.equals(fans.id))){
					Intent intent = new Intent();
					intent.putExtra("uuid", fans.id);// user
					intent.putExtra("username",
							fans.uName);
					intent.putExtra("userimg",
							fans.uImg);
					intent.putExtra("type", fans.type);
					intent.setClass(getActivity(), PersonalActivity.class);
					startActivity(intent);
				}
				
			}
		}
	};

	private void showListData() {
		isRefresh = true;
		pullToRefreshListView.setRefreshing();
		initFansList("20", pageBean.pageIndex + "");
	}

	private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			footTextView.setText(getString(R.string.loading));
			footTextView.setClickable(false);
			isMoreClicked = true;
			initFansList("20", pageBean.getNextPage() + "");
		}
	};

	/**
	 * 初始化粉丝列表
	 */
	private void initFansList(String pageSize, String pageIndex) {
		if (AppUtil.isNetwork(mContext)) {
			HttpHelper.getInstance().getFansList(uuid, pageBean.pageIndex,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								Log.e("josn", json.toString());
								List<Fans> mFansList = Fans.parseList(
										json, pageBean);
								// Example: after a follow change, fresData reloads with
								// isMoreClicked false, so the old rows are cleared and page 1
								// replaces them instead of being duplicated.
								if (mFansList != null && mFansList.size() >= 1) {
									footView.setVisibility(View.VISIBLE);
									if (!isMoreClicked) {
										fansList.clear();
									}
									fansList.addAll(mFansList);
									mTempFansList.clear();
									mTempFansList
											.addAll(fansList);
									mAdapter = new FansListAdapter(
											mContext, mTempFansList);
									int position = listView
											.getLastVisiblePosition();

									// setAdapter resets the scroll, so the position saved just
									// before it is restored afterwards.
									listView.setAdapter(mAdapter);
									if (listView.getFooterViewsCount() <= 0) {
										listView.addFooterView(footView);
									}
									listView.setSelection(position);
								} else if (mFansList.size() < 1
										&& listView.getFooterViewsCount() > 0) {
									// 隐藏加载更多
									listView.removeFooterView(footView);
								}
								// Removes the footer after the last page so no further request can
								// be made.
								if (pageBean.isLastPage()) {
									// 隐藏加载更多
									if (listView.getFooterViewsCount() > 0) {
										listView.removeFooterView(footView);
									}
								}
								footTextView.setText(mContext.getString(R.string.loading_more));
								footTextView.setClickable(true);
								if (isRefresh) {
									pullToRefreshListView
											.onRefreshComplete();
									isRefresh = false;
								}
								isMoreClicked = false;
							} catch (DxyException e) {
								e.printStackTrace();
								AppUtil.showShortMessage(mContext,
										e.getMessage());
								if (isRefresh) {
									pullToRefreshListView
											.onRefreshComplete();
									isRefresh = false;
								}
								// A parse error removes the footer until a later success adds it
								// back.
								if (listView.getFooterViewsCount() > 0) {
									listView.removeFooterView(footView);
								}
								isMoreClicked = false;
							}
						}

						@Override
						public void onFailure(Throwable t, String errorMsg) {
							AppUtil.showShortMessage(mContext, "加载失败, 请检查网络后重试");
							if (isRefresh) {
								pullToRefreshListView
										.onRefreshComplete();
								isRefresh = false;
							}
							footTextView.setText(mContext.getString(R.string.loading_more));
							footTextView.setClickable(true);
							isMoreClicked = false;
						}

						// async-http reports a network error, or an error status with a JSON body,
						// here rather than in the String form above.
						@Override
						public void onFailure(Throwable t, JSONObject errorResponse) {
							onFailure(t, (String) null);
						}

					});
		} else {
			// Without a network no request is sent; the spinner, footer and flags are reset
			// exactly as on failure.
			if (isRefresh) {
				pullToRefreshListView.onRefreshComplete();
				isRefresh = false;
			}
			footTextView.setText(mContext.getString(R.string.loading_more));
			footTextView.setClickable(true);
			isMoreClicked = false;
			AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
		}
	}

	public View getLinearLayout() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.no_result,
				null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.no_result_image);
		TextView textView1 = (TextView) view
				.findViewById(R.id.response_message);
		textView1.setVisibility(View.VISIBLE);
		textView1.setText("暂无粉丝信息");
		imageView.setVisibility(View.GONE);
		return view;
	}
	/**
	 * 粉丝列表适配器
	 */
	@SuppressLint("NewApi")
	public class FansListAdapter extends BaseAdapter {

		/**
		 * Shared by all getView calls: it holds the holder of the row being bound at that moment,
		 * and btnView reads it, so btnView must run inside getView right after the holder is set.
		 */
		ViewHolder viewHolder = null;
		private LayoutInflater inflater;
		private List<Fans> mList;
		private Context mContext;

		public FansListAdapter(Context c, List<Fans> list) {
			inflater = LayoutInflater.from(c);
			mList = list;
			mContext = c;
		}

		public void update(List<Fans> list) {
			mList = list;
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
		 * Overwritten by every getView call, so after binding it holds whichever row was drawn
		 * last, not any particular row.
		 */
		Fans item;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fans_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (SmartImageView) convertView
						.findViewById(R.id.fans_list_item_image);
				viewHolder.uname = (TextView) convertView
						.findViewById(R.id.fans_list_item_uname);
				viewHolder.followBtn = (Button) convertView
						.findViewById(R.id.fans_list_iten_follow);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			item = mList.get(position);
			// The click listener keeps pos and rereads mList when clicked, instead of using the
			// item field, which later rows will have overwritten.
			final int pos = position;
			if (item != null) {
				viewHolder.imageView.setImageUrl(item
						.uImg,
						R.drawable.more_usercenter_default);
				viewHolder.uname.setText(item
						.uName);
				
				// Type "0" gets the add-follow icon and "1" the remove icon; any other number
				// leaves the button background as it was, which may come from a recycled row.
				btnView(Integer.parseInt(item.type));
				viewHolder.followBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.e("position",pos +"");
						item2 = mList.get(pos);
						// Sends the opposite state: a fan with type "1" sends "0", and one with
						// type "0" sends "1"; any other type sends nothing.
						if(item2.type.equals("1")){
							addFriend(item2.id, item2.uName, "0");
						}else if(item2.type.equals("0")){
							addFriend(item2.id, item2.uName, "1");
						}
						
					}
				});
				
			}

			return convertView;
		}
		/**
		 * Set only in the follow-button click handler, from the row's position at click time.
		 */
		Fans item2;
		private void btnView(int i){
			Log.e("follow ",i +"");
			switch (i) {
			case 0://加关注
				// View.setBackground needs API 16, which is why the class carries the NewApi
				// suppression.
				viewHolder.followBtn.setBackground(getResources().getDrawable(R.drawable.follow_add));
				break;
			case 1://取消关注
				viewHolder.followBtn.setBackground(getResources().getDrawable(R.drawable.follow_del));
				break;

			default:
				break;
			}
		}
		/**
		 * The uuid parameter hides the static field, so the request targets the fan's id, not the
		 * current user's.
		 */
		private void addFriend(String uuid,String uuname,String type){
			HttpHelper.getInstance().addOrDelFriend(uuid, uuname, type, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(JSONObject json) {
					try {
					// Only a reported success shows the toast and reloads the list; a false result
					// gives no message, and a DxyException shows its own message.
					boolean success = Notice.sendNotice(json);
					if(success){
						AppUtil.showShortMessage(mContext, "操作成功");
						FansFragment.this.fresData();
					}
					} catch (DxyException e) {
						e.printStackTrace();
						AppUtil.showShortMessage(mContext, e.getMessage());
					}
				}
			});
		}

		/**
		 * Caches the row's three views in the row's tag, so findViewById runs only when a row is
		 * first inflated.
		 */
		class ViewHolder {
			Button followBtn;
			SmartImageView imageView;
			TextView uname;
		}
	}

}
