/*
 * Shows a paged list of dynamics entries for the user whose id is in the static uuid field, inside
 * a pull-to-refresh list with a "load more" footer. onCreateView builds the views and starts the
 * first load. A pull (refreshListener) and a footer click (moreItemBtnClickListener) also feed
 * into initDynamicsList, which fetches through HttpHelper and parses the reply with pageBean. On
 * success it replaces or extends dynamicsList, copies it into mTempDynamicsList and rebuilds the
 * adapter. The flags isRefresh and isMoreClicked carry state from the trigger to the async
 * callback, and every outcome, including no network, resets both.
 */
package com.normenix.alabmed.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.more.SmInfoActivity;
import com.normenix.alabmed.adapter.DynamicsListAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Dynamics;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicFragment extends Fragment {

	/** 基础信息 **/
	private Context mContext; // 上下文
	private View view; // 主界面显示
	private PullToRefreshListView pullToRefreshListView; // 刷新列表信息
	private ListView listView; // 列表信息
	private View footView; // 底部更多按钮
	private TextView footTextView;
	private View noResultView; // 没有数据时显示的界面
	List<Dynamics> dynamicsList;
	/**
	 * The list the adapter holds and that item clicks index into; after each successful load it is
	 * refilled from dynamicsList.
	 */
	private List<Dynamics> mTempDynamicsList;
	/**
	 * True from a footer click until its response is handled; it tells onSuccess to append the new
	 * page instead of clearing the list first.
	 */
	private boolean isMoreClicked = false;
	private DynamicsListAdapter mAdapter;
	private PageBean pageBean;

	/**
	 * Set before a pull or the initial load and cleared once onRefreshComplete is called, so the
	 * spinner is only stopped by loads that started it.
	 */
	private boolean isRefresh; // 用于判断是手动刷新还是自动刷新

	/**
	 * Static, so all instances share it; it is read when each request is sent, so it must hold the
	 * user id before onCreateView triggers the first load.
	 */
	public static String uuid; // 用户的uuid

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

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
		// Kept hidden until a non-empty page arrives; it is attached to the list only in
		// onSuccess.
		footView.setVisibility(View.GONE);
		dynamicsList = new ArrayList<Dynamics>();
		mTempDynamicsList = new ArrayList<Dynamics>();
		mTempDynamicsList.addAll(dynamicsList);
		pageBean = new PageBean();
		pageBean.count = 0;
		noResultView = getLinearLayout();
		showListData();
		return view;
	}

	// 刷新
	PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			isRefresh = true;
			DynamicFragment.this.pageBean.pageIndex = 1;
			initDynamicsList("20", pageBean.pageIndex + "");
		}
	};
	// 设置列表点击事件
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view,
				int position, long id) {
			Dynamics dynamics = null;
			try {
				// List positions are offset by one from the data index. A click outside the data
				// range throws here and is swallowed, leaving dynamics null so nothing opens.
				dynamics = mTempDynamicsList.get(position - 1);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			if (dynamics != null) {

				Intent intent = new Intent(mContext, SmInfoActivity.class);

				intent.putExtra("tid", dynamics.tid);
				startActivity(intent);
			}
		}
	};

	private void showListData() {
		isRefresh = true;
		// Shows the spinner for the initial load; isRefresh is set first so the callback knows to
		// stop it.
		pullToRefreshListView.setRefreshing();
		initDynamicsList("20", pageBean.pageIndex + "");
	}

	private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The button stays unclickable until the response, or a failure, resets it, so no
			// second page request can start while one is pending.
			footTextView.setText(getString(R.string.loading));
			footTextView.setClickable(false);
			isMoreClicked = true;
			initDynamicsList("20", pageBean.getNextPage() + "");
		}
	};

	/**
	 * 初始化动态列表
	 */
	private void initDynamicsList(String pageSize, String pageIndex) {
		if (AppUtil.isNetwork(mContext)) {
			HttpHelper.getInstance().getDynamicList(uuid, pageBean.pageIndex,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								Log.e("josn", json.toString());
								List<Dynamics> mDynamicsList = Dynamics.parseList(
										json, pageBean);
								// Example: the first load returns 20 items, so the list is cleared
								// and filled with 20; a footer click returning 20 more appends
								// them, showing 40.
								if (mDynamicsList != null && mDynamicsList.size() >= 1) {
									footView.setVisibility(View.VISIBLE);
									if (!isMoreClicked) {
										dynamicsList
												.clear();
									}
									dynamicsList
											.addAll(mDynamicsList);
									mTempDynamicsList.clear();
									mTempDynamicsList
											.addAll(dynamicsList);
									mAdapter = new DynamicsListAdapter(
											mContext, mTempDynamicsList);
									// setAdapter resets the scroll position, so the last visible
									// row is saved first and restored afterwards, keeping the user
									// near the rows they were reading after a page is appended.
									int position = listView
											.getLastVisiblePosition();

									listView.setAdapter(mAdapter);
									// The footer is added only once; later pages reuse it.
									if (listView.getFooterViewsCount() <= 0) {
										listView.addFooterView(footView);
									}
									listView.setSelection(position);
								} else if (mDynamicsList.size() < 1
										&& listView.getFooterViewsCount() > 0) {
									// 隐藏加载更多
									listView.removeFooterView(footView);
								}
								// After the last page the footer is removed, so no further page
								// can be requested.
								if (pageBean.isLastPage()) {
									// 隐藏加载更多
									if (listView.getFooterViewsCount() > 0) {
										listView.removeFooterView(footView);
									}
								}
								footTextView.setText(mContext.getString(R.string.loading_more));
								footTextView.setClickable(true);
								// Only loads started by a pull or the initial load stop the
								// spinner; footer loads leave it alone.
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
								// A parse error removes the footer, so "load more" is gone until a
								// later successful load adds it back.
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
			// With no network, no request is sent; the same resets as on a failed request run here
			// so the spinner, footer and flags do not stay stuck.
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

	/**
	 * Builds an empty-state view with only the message shown and the image hidden; onCreateView
	 * keeps it in noResultView.
	 */
	public View getLinearLayout() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.no_result,
				null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.no_result_image);
		TextView textView1 = (TextView) view
				.findViewById(R.id.response_message);
		textView1.setVisibility(View.VISIBLE);
		textView1.setText("暂无动态信息");
		imageView.setVisibility(View.GONE);
		return view;
	}

}
