/*
 * Shows the users that the person in the static uuid follows, fetched through HttpHelper into a
 * pull-to-refresh list with a "load more" footer. onCreateView starts the first load, and a pull,
 * a footer tap or fresData each call initFollowsList. Its JSON handler replaces or extends
 * followsList depending on isMoreClicked, copies it into mTempFollowsList and builds a new adapter
 * over that copy. isRefresh and isMoreClicked are shared flags: each path sets them before the
 * request and the handler branches clear them. The nested adapter lets a row toggle follow state
 * and, on success, drops the row and reloads page one.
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
import com.normenix.alabmed.model.Follows;
import com.normenix.alabmed.model.Notice;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.image.SmartImageView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FollowFragment extends Fragment {

	private View view;
	private List<Follows> followsList;
	/**
	 * The list that the adapter and the item click handler index into. It is rebuilt from
	 * followsList after each non-empty page, and the adapter removes rows from it directly.
	 */
	private List<Follows> mTempFollowsList;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	/**
	 * True while a footer "load more" request is running, so the next result is appended instead
	 * of replacing the list.
	 */
	private boolean isMoreClicked = false;
	private View footView;
	private TextView footTextView;
	private PageBean pageBean;
	/**
	 * Set when a load starts from a pull, the first load or fresData, so that load's handler calls
	 * onRefreshComplete once and then clears it.
	 */
	private boolean isRefresh;
	private FollowsListAdapter mAdapter;
	private Context mContext;
	/**
	 * Static and shared by every instance; it must be set before the view is created, because
	 * loading and item clicks both read it.
	 */
	public static String uuid;
	private View noResultView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.post_list_fragment,
				null);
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

		followsList = new ArrayList<Follows>();
		mTempFollowsList = new ArrayList<Follows>();
		mTempFollowsList.addAll(followsList);

		pageBean = new PageBean();
		// count is the total the server reports with each page.
		pageBean.count = 0;

		noResultView = getLinearLayout();

		// Starts the first load at once; setRefreshing shows the spinner that the response handler
		// later stops.
		showListData();

		return view;
	};

	/**
	 * Reloads page 1 and replaces the rows; the adapter calls it after a follow change succeeds.
	 */
	public void fresData() {

		isRefresh = true;
		pageBean.pageIndex = 1;
		initFollowsList("20", "" + pageBean.pageIndex);
	}

	private void showListData() {
		isRefresh = true;
		pullToRefreshListView.setRefreshing();
		initFollowsList("20", "" + pageBean.pageIndex);
	}

	PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		// isMoreClicked is not set here, so the page-1 result replaces the current rows instead of
		// being appended.
		public void onRefresh() {
			isRefresh = true;
			pageBean.pageIndex = 1;

			initFollowsList("20", "" + pageBean.pageIndex);
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows are offset by one from list positions, so position 1 maps to item 0. An index
			// outside the list leaves item null, and the click does nothing.
			Follows item = null;
			try {
				item = mTempFollowsList.get(position - 1);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			// Opens the profile only for another user: the followed uid must match neither
			// AppUtil.uidIsEqualUuid nor the static uuid.
			if (item != null
					&& (!AppUtil.uidIsEqualUuid(item.followuid) && !uuid
							.equals(item.followuid))) {


				Intent it1 = new Intent();
				Log.e("follow ",item.toString());
				it1.putExtra("uuid", item.followuid);
				it1.putExtra("username", item.fusername);
				it1.putExtra("userimg",item.img);
				Log.e("type1",item.type);
				it1.putExtra("type",item.type);
				it1.setClass(getActivity(), PersonalActivity.class);
				startActivity(it1);
			}
		}
	};

	/**
	 * Without a network it only stops any refresh spinner, resets the footer and shows a toast.
	 * Otherwise the request is built from the static uuid and pageBean.pageIndex. The reply is
	 * parsed with pageBean passed along, and isLastPage then reads pageBean.
	 */
	private void initFollowsList(String pageSize, final String pageIndex) {
		if (!AppUtil.isNetwork(mContext)) {
			if (isRefresh) {
				pullToRefreshListView.onRefreshComplete();
				isRefresh = false;
			}
			footTextView.setText(mContext.getString(R.string.loading_more));
			footTextView.setClickable(true);
			isMoreClicked = false;
			AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
			return;
		}
	Log.e("uuid",uuid);
		HttpHelper.getInstance().getFollowsList(uuid,
				pageBean.pageIndex, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject json) {
						try {
							Log.e("josn", json.toString());
							List<Follows> mFollowsList = Follows.parseList(json,
									pageBean);
							// Example: page 1 returns 20 rows, then a footer tap returns 5. The
							// first result clears followsList; the second is appended because
							// isMoreClicked is true, leaving 25 rows.
							if (mFollowsList != null && mFollowsList.size() >= 1) {
								footView.setVisibility(View.VISIBLE);
								if (!isMoreClicked) {
									followsList.clear();
								}
								followsList.addAll(mFollowsList);
								mTempFollowsList.clear();
								mTempFollowsList.addAll(followsList);
								mAdapter = new FollowsListAdapter(mContext,
										mTempFollowsList);
								// Setting a new adapter scrolls back to the top, so the last
								// visible position is read first and restored with setSelection.
								int position = listView
										.getLastVisiblePosition();
								listView.setAdapter(mAdapter);
								// The footer is added only once across all pages.
								if (listView.getFooterViewsCount() <= 0) {
									listView.addFooterView(footView);
								}
								listView.setSelection(position);
							} else if (mFollowsList.size() < 1) {
								if (listView.getFooterViewsCount() > 0) {
									listView.removeFooterView(footView);
								}
							}

							// 判断是不是最后一页
							if (pageBean.isLastPage()
									&& listView.getFooterViewsCount() > 0) {
								listView.removeFooterView(footView);
							}

							// The success path ends by resetting the footer label, stopping the
							// spinner and clearing isMoreClicked, so the next pull or tap starts
							// from a known state.
							footTextView.setText(mContext.getString(R.string.loading_more));
							footTextView.setClickable(true);
							if (isRefresh) {
								pullToRefreshListView.onRefreshComplete();
								isRefresh = false;
							}

							isMoreClicked = false;
						} catch (DxyException e) {
							e.printStackTrace();
							AppUtil.showShortMessage(mContext, e.getMessage());
							if (isRefresh) {
								pullToRefreshListView.onRefreshComplete();
								isRefresh = false;
							}

							if (listView.getFooterViewsCount() > 0) {
								listView.removeFooterView(footView);
							}
							isMoreClicked = false;
						}
					}

					@Override
					public void onFailure(Throwable throwable, String reason) {
						AppUtil.showShortMessage(mContext, "加载失败, 请检查网络后重试");
						if (isRefresh) {
							pullToRefreshListView.onRefreshComplete();
							isRefresh = false;
						}

						footTextView.setText(mContext.getString(R.string.loading_more));
						footTextView.setClickable(true);
						isMoreClicked = false;
					}

					// async-http reports a network error, or an error status with a JSON body, here
					// rather than in the String form above.
					@Override
					public void onFailure(Throwable throwable, JSONObject errorResponse) {
						// The (String) cast selects the other overload instead of calling this one
						// again.
						onFailure(throwable, (String) null);
					}
				});
	}

	/**
	 * Disables the footer while loading, so a second tap cannot start another append first. The
	 * success, failure and no-network paths re-enable it.
	 */
	private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			footTextView.setText(getString(R.string.loading));
			footTextView.setClickable(false);
			isMoreClicked = true;
			initFollowsList("20", "" + pageBean.getNextPage());
		}
	};

	@SuppressLint("NewApi")
	public class FollowsListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Follows> mList;
		Follows item;
		Follows item2;
		ViewHolder viewHolder = null;
		Context mContext;

		public FollowsListAdapter(Context context, List<Follows> list) {
			super();
			inflater = LayoutInflater.from(context);
			this.mList = list;
			this.mContext = context;
		}

		public void update(List<Follows> list) {
			this.mList = list;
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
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
			// pos is captured for the click listener, and the row is read again from mList when
			// the click happens.
			final int pos = position;
			if (item != null) {
				viewHolder.imageView.setImageUrl(item.img,R.drawable.more_usercenter_default);

				viewHolder.uname.setText(item.fusername);
				// A type of "0" gets the follow_add background and "1" gets follow_del; any other
				// value leaves the background unchanged.
				btnView(Integer.parseInt(item.type));

				viewHolder.followBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("position", pos + "");
						item2 = mList.get(pos);
						// The request sends the opposite type: a row of type "1" sends "0", and
						// type "0" sends "1".
						if (item2.type.equals("1")) {

							addFriend(item2.followuid, item2.fusername, "0", pos);
						} else if (item2.type.equals("0")) {
							addFriend(item2.followuid, item2.fusername, "1", pos);
						}
					}
				});
			}

			return convertView;
		}

		private void btnView(int type) {
			switch (type) {
			case 0:
				viewHolder.followBtn.setBackground(getResources().getDrawable(
						R.drawable.follow_add));
				break;
			case 1:
				viewHolder.followBtn.setBackground(getResources().getDrawable(
						R.drawable.follow_del));
				break;

			default:
				break;
			}
		}

		/**
		 * When Notice.sendNotice reports success, it removes the clicked row from mList, which is
		 * the fragment's mTempFollowsList, then reloads page 1 through fresData. A parse error
		 * shows its message as a toast.
		 */
		private void addFriend(String uuid, String uuname, String type,
				final int position) {
			HttpHelper.getInstance().addOrDelFriend(uuid, uuname, type,
					new JsonHttpResponseHandler() {
						int pos1 = position;
						@Override
						public void onSuccess(JSONObject json) {
							try {

								boolean success = Notice.sendNotice(json);
								if (success) {
									AppUtil.showShortMessage(mContext, "操作成功");
									mList.remove(pos1);
									notifyDataSetChanged();
									fresData();
								}
							} catch (DxyException e) {
								e.printStackTrace();
								AppUtil.showShortMessage(mContext,
										e.getMessage());
							}
						}
					});
		}

		class ViewHolder {
			SmartImageView imageView;
			TextView uname;
			Button followBtn;
		}
	}

	/**
	 * Builds the empty-state view: the message text is shown and the image hidden.
	 */
	public View getLinearLayout() {
		View mView = LayoutInflater.from(mContext).inflate(R.layout.no_result,
				null);
		ImageView imageView = (ImageView) mView
				.findViewById(R.id.no_result_image);
		TextView tv1 = (TextView) mView.findViewById(R.id.response_message);
		tv1.setVisibility(View.VISIBLE);
		tv1.setText("暂无关注信息");
		imageView.setVisibility(View.GONE);
		return mView;
	}
}
