/*
 * Shows a board's forum posts in three tabs: all, top and essence. Each tab has its own
 * pull-to-refresh list, "more" footer, no-result header, page state and pair of post lists. The
 * board id `bid` and the action-bar title come from the starting Intent. All three tabs call
 * `HttpHelper.getForumList` with `bid`, a page size of "20" and a page index, and differ only in
 * which `Forum` parser reads the reply. The all tab loads during `init`, and the other two load
 * the first time they are selected. Every success or failure handler finishes the refresh spinner,
 * re-arms the footer and clears the "more" flag, so the next request starts from a known state.
 */
package com.normenix.alabmed.activity.interactive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.adapter.ForumAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Forum;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ForumListActivity extends BaseActivity {
	private ListView mTab1ListView;
	private ListView mTab2ListView;
	private ListView mTab3ListView;
	/**
	 * Each of these lists collects every page received for its tab since the last reload from page
	 * 1. Pages are appended after a "more" click and replaced otherwise.
	 */
	private List<Forum> forumListAll;
	private List<Forum> forumListTop;
	private List<Forum> forumListHot;
	/**
	 * Copies of the collected lists, refilled after each successful load. The adapters display
	 * these copies, and the item-click handlers look posts up in them.
	 */
	private List<Forum> tmpForumListAll;
	private List<Forum> tmpForumListTop;
	private List<Forum> tmpForumListHot;
	/**
	 * `count` adds up the posts received since the last reset, and `isLastPage` is asked after
	 * each success whether to drop the "more" footer. Every restart from page 1 resets `count` to
	 * 0, so for example page 1 plus one "more" page of 20 posts each gives 40.
	 */
	private PageBean allPageBean;
	private PageBean topPageBean;
	private PageBean hotPageBean;
	/**
	 * While one of these flags is true, the next successful page for that tab is appended to the
	 * shown posts instead of replacing them. Every handler path sets it back to false.
	 */
	private boolean isAllMoreClicked = false;
	private boolean isTopMoreClicked = false;
	private boolean isHotMoreClicked = false;
	private boolean isFirstIn = true;
	/**
	 * Stays true until the all tab's first reply arrives, either a success or the first failure.
	 * That first failure triggers one retry, and `onResume` only reloads once this flag is false.
	 */
	private boolean isFirstAll = true;
	/**
	 * These flags are true while a tab's pull-to-refresh spinner is showing, so
	 * `onRefreshComplete` is called once per refresh and only when one is running.
	 */
	private boolean isRefresh1;
	private boolean isRefresh2;
	private boolean isRefresh3;
	private String title;
	private String bid;

	private ForumAdapter mAdapter1;
	private ForumAdapter mAdapter2;
	private ForumAdapter mAdapter3;

	private SharedPreferences favCache;

	private JSONObject forumJson;

	private PullToRefreshListView pullToRefreshListView1;
	private PullToRefreshListView pullToRefreshListView2;
	private PullToRefreshListView pullToRefreshListView3;

	private TextView footTextViewAll;
	private TextView footTextViewTop;
	private TextView footTextViewHot;
	private View footViewAll;
	private View footViewTop;
	private View footViewHot;
	/**
	 * Each tab gets one no-result view, built once and reused. The header-count check before
	 * adding it keeps it from being added twice.
	 */
	private View noResultView1;
	private View noResultView2;
	private View noResultView3;

	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_list_activity);
		init();
	}

	/**
	 * Creates all views and listeners, then starts loading the all tab. `initIntentExtra` must run
	 * before `createActionBar`, because the action bar uses `title`.
	 */
	private void init() {
		allPageBean = new PageBean();
		topPageBean = new PageBean();
		hotPageBean = new PageBean();

		allPageBean.count = 0;
		topPageBean.count = 0;
		hotPageBean.count = 0;

		inflater = LayoutInflater.from(mContext);

		initIntentExtra();
		createActionBar(true, null, title, null, -1, R.drawable.forum_posting_icon, clickListener);

		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		// `setup` is required before tabs can be added to a `TabHost` taken from the layout with
		// `findViewById`.
		tabHost.setup();
		RelativeLayout tab1 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		TabHost.TabSpec t1 = tabHost.newTabSpec("tab1");
		TextView tv = (TextView) tab1.findViewById(R.id.indicator);
		tv.setText(getString(R.string.forum_all));
		t1.setIndicator(tab1).setContent(R.id.forum_tab1);

		RelativeLayout tab2 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		TabHost.TabSpec t2 = tabHost.newTabSpec("tab2");
		tv = (TextView) tab2.findViewById(R.id.indicator);
		tv.setText(getString(R.string.forum_top));
		t2.setIndicator(tab2).setContent(R.id.forum_tab2);

		RelativeLayout tab3 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		TabHost.TabSpec t3 = tabHost.newTabSpec("tab3");
		tv = (TextView) tab3.findViewById(R.id.indicator);
		tv.setText(getString(R.string.forum_essence));
		t3.setIndicator(tab3).setContent(R.id.forum_tab3);

		tabHost.addTab(t1);
		tabHost.addTab(t2);
		tabHost.addTab(t3);
		tabHost.setCurrentTab(0);

		pullToRefreshListView1 = (PullToRefreshListView) findViewById(R.id.forum_tab1);
		pullToRefreshListView2 = (PullToRefreshListView) findViewById(R.id.forum_tab2);
		pullToRefreshListView3 = (PullToRefreshListView) findViewById(R.id.forum_tab3);

		mTab1ListView = pullToRefreshListView1.getRefreshableView();
		mTab2ListView = pullToRefreshListView2.getRefreshableView();
		mTab3ListView = pullToRefreshListView3.getRefreshableView();

		mTab1ListView.setFastScrollEnabled(false);
		mTab2ListView.setFastScrollEnabled(false);
		mTab3ListView.setFastScrollEnabled(false);

		mTab1ListView.setOnItemClickListener(onItemClickListener1);
		mTab2ListView.setOnItemClickListener(onItemClickListener2);
		mTab3ListView.setOnItemClickListener(onItemClickListener3);

		pullToRefreshListView1.setOnRefreshListener(refreshListener1);
		pullToRefreshListView2.setOnRefreshListener(refreshListener2);
		pullToRefreshListView3.setOnRefreshListener(refreshListener3);

		// Footers start hidden and are attached to a list only after that tab receives its first
		// non-empty page.
		footViewAll = inflater.inflate(R.layout.list_footview, null);
		footTextViewAll = (TextView) footViewAll.findViewById(R.id.tv_next_ten);
		footTextViewAll.setOnClickListener(moreAllItemBtnClickListener);
		footViewAll.setVisibility(View.GONE);

		footViewTop = inflater.inflate(R.layout.list_footview, null);
		footTextViewTop = (TextView) footViewTop.findViewById(R.id.tv_next_ten);
		footTextViewTop.setOnClickListener(moreTopItemBtnClickListener);
		footViewTop.setVisibility(View.GONE);

		footViewHot = inflater.inflate(R.layout.list_footview, null);
		footTextViewHot = (TextView) footViewHot.findViewById(R.id.tv_next_ten);
		footTextViewHot.setOnClickListener(moreHotItemBtnClickListener);
		footViewHot.setVisibility(View.GONE);

		noResultView1 = getLinearLayout1();
		noResultView2 = getLinearLayout2();
		noResultView3 = getLinearLayout3();

		// The tab-change listener is attached after this call and after `setCurrentTab(0)`, so
		// selecting the first tab here does not trigger a second load.
		showTab1ListData();

		tabHost.setOnTabChangedListener(tabChangeListener);

		// The flag is read with a default of true, so `initFavList` is called whenever the key has
		// not been stored.
		favCache = mContext.getSharedPreferences("app_config", Context.MODE_PRIVATE);
		boolean firstSyncFav = favCache.getBoolean("first_syn_fav", true);

		if (firstSyncFav) {
			initFavList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first start loads the all tab in init. A return to this screen reloads it from page 1
		// and replaces its list.
		if (!isFirstAll) {
			allPageBean.pageIndex = 1;
			allPageBean.count = 0;
			initAllForumList("20", "" + allPageBean.pageIndex);
		}
	}

	private void initFavList() {

	}

	/**
	 * Makes sure both list objects exist, because the response handlers clear and fill them
	 * without null checks. It then shows the spinner and requests the current page. With no
	 * network, it stops the spinner and only warns the user.
	 */
	private void showTab1ListData() {
		if (forumListAll == null) {
			forumListAll = new ArrayList<Forum>();
		}
		if (tmpForumListAll == null) {
			tmpForumListAll = new ArrayList<Forum>();
		}
		isRefresh1 = true;
		pullToRefreshListView1.setRefreshing();
		if (AppUtil.isNetwork(mContext)) {
			initAllForumList("20", "" + allPageBean.pageIndex);
		} else {
			if (isRefresh1) {
				pullToRefreshListView1.onRefreshComplete();
				isRefresh1 = false;
			}
			AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
		}
	}

	/**
	 * Works like `showTab1ListData`, but shows no message itself; when the network is down,
	 * `initTopForumList` is never reached, so no warning is shown here.
	 */
	private void showTab2ListData() {
		if (forumListTop == null) {
			forumListTop = new ArrayList<Forum>();
		}
		if (tmpForumListTop == null) {
			tmpForumListTop = new ArrayList<Forum>();
		}
		isRefresh2 = true;
		pullToRefreshListView2.setRefreshing();
		if (AppUtil.isNetwork(mContext)) {
			initTopForumList("20", "" + topPageBean.pageIndex);
		} else {
			if (isRefresh2) {
				pullToRefreshListView2.onRefreshComplete();
				isRefresh2 = false;
			}
		}
	}

	private void showTab3ListData() {
		if (forumListHot == null) {
			forumListHot = new ArrayList<Forum>();
		}
		if (tmpForumListHot == null) {
			tmpForumListHot = new ArrayList<Forum>();
		}
		isRefresh3 = true;
		pullToRefreshListView3.setRefreshing();
		if (AppUtil.isNetwork(mContext)) {
			initHotForumList("20", "" + hotPageBean.pageIndex);
		} else {
			if (isRefresh3) {
				pullToRefreshListView3.onRefreshComplete();
				isRefresh3 = false;
			}
		}
	}

	/**
	 * A pull restarts the all tab from page 1 with `count` at 0. Because `isAllMoreClicked` is
	 * false, a non-empty reply replaces the shown posts instead of adding to them.
	 */
	PullToRefreshBase.OnRefreshListener refreshListener1 = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			isRefresh1 = true;
			allPageBean.pageIndex = 1;
			allPageBean.count = 0;
			initAllForumList("20", "" + allPageBean.pageIndex);
		}
	};

	PullToRefreshBase.OnRefreshListener refreshListener2 = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			isRefresh2 = true;
			topPageBean.pageIndex = 1;
			topPageBean.count = 0;
			initTopForumList("20", "" + topPageBean.pageIndex);
		}
	};

	PullToRefreshBase.OnRefreshListener refreshListener3 = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			isRefresh3 = true;
			hotPageBean.pageIndex = 1;
			hotPageBean.count = 0;
			initHotForumList("20", "" + hotPageBean.pageIndex);
		}
	};

	/**
	 * Handles the action-bar posting icon. Signed-out users get a dialog offering to open
	 * `LoginActivity`, and the cancel button only closes it. Signed-in users open
	 * `PostForumActivity` with the same `bid`.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!MyApplication.userConfig.isLogin()) {
				new AlertDialog.Builder(mContext).setTitle(R.string.dialog_prompt)
						.setMessage("您未登录，是否登录？")
						.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(mContext, LoginActivity.class);
								start_activity(i);
							}
						}).show();
			} else {
				Intent i = new Intent(thisActivity, PostForumActivity.class);
				i.putExtra("bid", bid);
				start_activity(i);
			}
		}
	};

	/**
	 * Opens the reply screen for the tapped post, passing the post's fields along with the board
	 * `bid`.
	 */
	private AdapterView.OnItemClickListener onItemClickListener1 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i = new Intent(thisActivity, ForumReplyActivity2.class);
			Forum f = null;
			try {
				// The offset of 1 matches a list with one header row before the posts. A tap on
				// that header gives index -1, and a tap on the footer gives index size. Both
				// throw, are caught here, and leave `f` null, so nothing opens.
				f = tmpForumListAll.get(position - 1);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			if (f != null) {
				i.putExtra("bid", bid);
				i.putExtra("uid", f.uid);
				i.putExtra("objectId", f.id);
				i.putExtra("title", f.title);
				i.putExtra("imageUrl", f.imageUrl);
				i.putExtra("nickname", f.nickname);
				i.putExtra("addtime", f.addtime);
				i.putExtra("content", f.content);
				start_activity(i);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i = new Intent(thisActivity, ForumReplyActivity2.class);
			Forum f = null;
			try {
				f = tmpForumListTop.get(position - 1);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			if (f != null) {
				i.putExtra("bid", bid);
				i.putExtra("objectId", f.id);
				i.putExtra("uid", f.uid);
				i.putExtra("title", f.title);
				i.putExtra("imageUrl", f.imageUrl);
				i.putExtra("nickname", f.nickname);
				i.putExtra("addtime", f.addtime);
				i.putExtra("content", f.content);
				start_activity(i);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener3 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i = new Intent(thisActivity, ForumReplyActivity2.class);
			Forum f = null;
			try {
				f = tmpForumListHot.get(position - 1);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			if (f != null) {
				i.putExtra("bid", bid);
				i.putExtra("objectId", f.id);
				i.putExtra("uid", f.uid);
				i.putExtra("title", f.title);
				i.putExtra("imageUrl", f.imageUrl);
				i.putExtra("nickname", f.nickname);
				i.putExtra("addtime", f.addtime);
				i.putExtra("content", f.content);
				start_activity(i);
			}
		}
	};

	/**
	 * 全部贴子中的  更多按钮  点击侦听器
	 */
	private View.OnClickListener moreAllItemBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shows the loading text and disables the footer until the reply arrives, so a second
			// tap cannot start an overlapping request. The flag makes the reply append to the
			// shown posts.
			footTextViewAll.setText(getString(R.string.loading));
			footTextViewAll.setClickable(false);
			isAllMoreClicked = true;
			initAllForumList("20", "" + allPageBean.getNextPage());
		}
	};

	/**
	 * 置顶贴子中的  更多按钮  点击侦听器
	 */
	private View.OnClickListener moreTopItemBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			footTextViewTop.setText(getString(R.string.loading));
			footTextViewTop.setClickable(false);
			isTopMoreClicked = true;
			initTopForumList("20", "" + topPageBean.getNextPage());
		}
	};

	/**
	 * 精华贴子中的  更多按钮  点击侦听器
	 */
	private View.OnClickListener moreHotItemBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			footTextViewHot.setText(getString(R.string.loading));
			footTextViewHot.setClickable(false);
			isHotMoreClicked = true;
			initHotForumList("20", "" + hotPageBean.getNextPage());
		}
	};

	/**
	 * Tabs 2 and 3 load only on their first selection, because `showTab2ListData` and
	 * `showTab3ListData` create their lists. After that, switching tabs keeps the posts already
	 * loaded.
	 */
	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

		/**
		 * Called whenever the tab changes
		 */
		@Override
		public void onTabChanged(String tabId) {

			if (tabId.equalsIgnoreCase("tab1") && forumListAll == null) {
				showTab1ListData();
			}

			if (tabId.equalsIgnoreCase("tab2") && forumListTop == null) {
				showTab2ListData();
			}

			if (tabId.equalsIgnoreCase("tab3") && forumListHot == null) {
				showTab3ListData();
			}

		}
	};

	/**
	 * Requests one page for the all tab and rebuilds the list from the reply. A non-empty page is
	 * added or replaces the shown posts. An empty result with nothing shown switches to the
	 * no-result view. An empty result while posts are shown, such as an empty "more" page, changes
	 * nothing, and the posts are not cleared even during a pull refresh.
	 */
	private void initAllForumList(final String pageSize, final String pageIndex) {
		if (AppUtil.isNetwork(mContext)) {
			HttpHelper.getInstance().getForumList(bid, pageSize, pageIndex,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								// The flag is cleared first, so any later failure shows a message
								// and does not retry, and `onResume` starts reloading.
								isFirstAll = false;
								List<Forum> mForumListAll = Forum.parseForumListAll(json);

								if (mForumListAll != null && mForumListAll.size() >= 1) {
									footViewAll.setVisibility(View.VISIBLE);
									// `count` grows by the size of this page even when the page
									// replaces the list, which is why every reload first resets it
									// to 0.
									allPageBean.count += mForumListAll.size();

									if (!isAllMoreClicked) {
										forumListAll.clear();
									}
									forumListAll.addAll(mForumListAll);
									// The adapter gets the copy refilled here and a new adapter is
									// built each time. `forumListAll` itself is never handed to a
									// view.
									tmpForumListAll.clear();
									tmpForumListAll.addAll(forumListAll);
									mAdapter1 = new ForumAdapter(mContext, tmpForumListAll);
									// Removes the no-result header left by an earlier empty load
									// before posts are shown again.
									mTab1ListView.removeHeaderView(noResultView1);
									mTab1ListView.setAdapter(mAdapter1);
									// The footer is added only when none is attached, so repeated
									// successes never add it twice.
									if (mTab1ListView.getFooterViewsCount() <= 0) {
										mTab1ListView.addFooterView(footViewAll);
									}
								} else if (forumListAll.size() < 1) {
									// Reached only when this reply has no posts and none are
									// shown. The adapter is removed, and the no-result header is
									// added if only one header exists.
									mTab1ListView.setAdapter(null);

									if (mTab1ListView.getHeaderViewsCount() < 2) {
										mTab1ListView.addHeaderView(noResultView1);
									}

									if (mTab1ListView.getFooterViewsCount() > 0) {
										mTab1ListView.removeFooterView(footViewAll);
									}

									// After an empty first load or a parse error with no post shown,
									// pull-to-refresh stays disabled for this tab. Nothing here
									// enables it again.
									pullToRefreshListView1.setPullToRefreshEnabled(false);
								}

								// Runs after both branches, so the last page, or an empty result,
								// takes the "more" footer away.
								if (allPageBean.isLastPage()) {
									if (mTab1ListView.getFooterViewsCount() > 0) {
										mTab1ListView.removeFooterView(footViewAll);
									}
								}

								footTextViewAll.setText(getString(R.string.loading_more));
								footTextViewAll.setClickable(true);

								// The footer is re-armed and the spinner stopped only after the
								// list is rebuilt, so the loading state lasts until the new rows
								// are in place.
								if (isRefresh1) {
									pullToRefreshListView1.onRefreshComplete();
									isRefresh1 = false;
								}
								isAllMoreClicked = false;
							} catch (DxyException e) {
								e.printStackTrace();
								AppUtil.showShortMessage(mContext, e.getMessage());

								// A parse error is handled like the end of a request: the spinner
								// stops and the footer is re-armed. Only then is the no-result
								// state considered.
								if (isRefresh1) {
									pullToRefreshListView1.onRefreshComplete();
									isRefresh1 = false;
								}
								footTextViewAll.setText(getString(R.string.loading_more));
								footTextViewAll.setClickable(true);
								isAllMoreClicked = false;
								// Posts already shown stay; only a list with none shows the no-result view.
								if (forumListAll.size() >= 1) {
									return;
								}

								mTab1ListView.setAdapter(null);

								if (mTab1ListView.getHeaderViewsCount() < 2) {
									mTab1ListView.addHeaderView(noResultView1);
								}

								if (mTab1ListView.getFooterViewsCount() > 0) {
									mTab1ListView.removeFooterView(footViewAll);
								}

								pullToRefreshListView1.setPullToRefreshEnabled(false);
							}
						}

						@Override
						public void onFailure(Throwable error, JSONObject errorResponse) {
							// Sends the JSON error variant to the String variant, so both failure
							// kinds share one path.
							onFailure(error, (String) null);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// 如果是第一次加载，则重试一次
							if (isFirstAll) {
								// `isRefresh1` stays true across the retry, so the spinner keeps
								// showing until the retried request succeeds or fails.
								isFirstAll = false;
								allPageBean.pageIndex = 1;
								allPageBean.count = 0;
								initAllForumList("20", "" + allPageBean.pageIndex);
							} else {
								AppUtil.showShortMessage(mContext, "加载失败, 请重试");
								if (isRefresh1) {
									pullToRefreshListView1.onRefreshComplete();
									isRefresh1 = false;
								}
								footTextViewAll.setText(getString(R.string.loading_more));
								footTextViewAll.setClickable(true);
								isAllMoreClicked = false;
							}

						}
					});
		} else {
			// With no network, only the loading state is reset. Lists, adapter and page state stay
			// as they were.
			if (isRefresh1) {
				pullToRefreshListView1.onRefreshComplete();
				isRefresh1 = false;
			}
			footTextViewAll.setText(getString(R.string.loading_more));
			footTextViewAll.setClickable(true);
			isAllMoreClicked = false;
			AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
		}
	}

	/**
	 * Follows the same steps as `initAllForumList`, but a failure shows a message right away
	 * without retrying. This tab also keeps the scroll position after rebuilding.
	 */
	private void initTopForumList(final String pageSize, final String pageIndex) {
		if (AppUtil.isNetwork(mContext)) {
			HttpHelper.getInstance().getForumList(bid, pageSize, pageIndex,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								Log.e("top", json.toString());
								List<Forum> mForumListTop = Forum.parseForumListTop(json);

								if (mForumListTop != null && mForumListTop.size() >= 1) {
									footViewTop.setVisibility(View.VISIBLE);
									topPageBean.count += mForumListTop.size();

									if (!isTopMoreClicked) {
										forumListTop.clear();
									}
									forumListTop.addAll(mForumListTop);
									tmpForumListTop.clear();
									tmpForumListTop.addAll(forumListTop);
									// Read before the new adapter is set. `setSelection` below
									// then moves the rebuilt list back to this row, so after a
									// "more" page the user stays near where they were.
									int lastVisiblePosition = mTab2ListView.getLastVisiblePosition();
									mAdapter2 = new ForumAdapter(mContext, tmpForumListTop);
									mTab2ListView.setAdapter(mAdapter2);

									if (mTab2ListView.getFooterViewsCount() <= 0) {
										mTab2ListView.addFooterView(footViewTop);
									}
									mTab2ListView.setSelection(lastVisiblePosition);
								} else if (forumListTop.size() < 1) {
									mTab2ListView.setAdapter(null);

									if (mTab2ListView.getHeaderViewsCount() < 2) {
										mTab2ListView.addHeaderView(noResultView2);
									}

									if (mTab2ListView.getFooterViewsCount() > 0) {
										mTab2ListView.removeFooterView(footViewTop);
									}

									pullToRefreshListView2.setPullToRefreshEnabled(false);
								}

								if (topPageBean.isLastPage()) {
									if (mTab2ListView.getFooterViewsCount() > 0) {
										mTab2ListView.removeFooterView(footViewTop);
									}
								}

								footTextViewTop.setText(getString(R.string.loading_more));
								footTextViewTop.setClickable(true);

								if (isRefresh2) {
									pullToRefreshListView2.onRefreshComplete();
									isRefresh2 = false;
								}
								isTopMoreClicked = false;
							} catch (DxyException e) {
								e.printStackTrace();
								AppUtil.showShortMessage(mContext, e.getMessage());

								if (isRefresh2) {
									pullToRefreshListView2.onRefreshComplete();
									isRefresh2 = false;
								}
								footTextViewTop.setText(getString(R.string.loading_more));
								footTextViewTop.setClickable(true);
								isTopMoreClicked = false;
								if (forumListTop.size() >= 1) {
									return;
								}

								mTab2ListView.setAdapter(null);

								if (mTab2ListView.getHeaderViewsCount() < 2) {
									mTab2ListView.addHeaderView(noResultView2);
								}

								if (mTab2ListView.getFooterViewsCount() > 0) {
									mTab2ListView.removeFooterView(footViewTop);
								}

								pullToRefreshListView2.setPullToRefreshEnabled(false);
							}
						}

						@Override
						public void onFailure(Throwable error, JSONObject errorResponse) {
							onFailure(error, (String) null);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// Every failure keeps whatever posts are already shown, and only
							// resets the spinner and the footer.
							AppUtil.showShortMessage(mContext, "置顶帖子加载失败");
							if (isRefresh2) {
								pullToRefreshListView2.onRefreshComplete();
								isRefresh2 = false;
							}
							footTextViewTop.setText(getString(R.string.loading_more));
							footTextViewTop.setClickable(true);
							isTopMoreClicked = false;
						}
					});
		} else {
			if (isRefresh2) {
				pullToRefreshListView2.onRefreshComplete();
				isRefresh2 = false;
			}
			footTextViewTop.setText(getString(R.string.loading_more));
			footTextViewTop.setClickable(true);
			isTopMoreClicked = false;
			AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
		}
	}

	/**
	 * Follows the same steps as `initTopForumList` for the essence tab, including keeping the
	 * scroll position and having no retry.
	 */
	private void initHotForumList(final String pageSize, final String pageIndex) {
		if (AppUtil.isNetwork(mContext)) {
			HttpHelper.getInstance().getForumList(bid, pageSize, pageIndex,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								List<Forum> mForumListHot = Forum.parseForumListHot(json);

								if (mForumListHot != null && mForumListHot.size() >= 1) {
									footViewHot.setVisibility(View.VISIBLE);
									hotPageBean.count += mForumListHot.size();

									if (!isHotMoreClicked) {
										forumListHot.clear();
									}
									forumListHot.addAll(mForumListHot);
									tmpForumListHot.clear();
									tmpForumListHot.addAll(forumListHot);
									// Taken before the adapter is replaced, because the
									// replacement resets the list's scroll, and the value is used
									// by `setSelection` below.
									int lastVisiblePosition = mTab3ListView.getLastVisiblePosition();
									mAdapter3 = new ForumAdapter(mContext, tmpForumListHot);
									mTab3ListView.setAdapter(mAdapter3);
									if (mTab3ListView.getFooterViewsCount() <= 0) {
										mTab3ListView.addFooterView(footViewHot);
									}
									mTab3ListView.setSelection(lastVisiblePosition);
								} else if (forumListHot.size() < 1) {
									mTab3ListView.setAdapter(null);

									if (mTab3ListView.getHeaderViewsCount() < 2) {
										mTab3ListView.addHeaderView(noResultView3);
									}

									if (mTab3ListView.getFooterViewsCount() > 0) {
										mTab3ListView.removeFooterView(footViewHot);
									}

									pullToRefreshListView3.setPullToRefreshEnabled(false);
								}

								if (hotPageBean.isLastPage()) {
									if (mTab3ListView.getFooterViewsCount() > 0) {
										mTab3ListView.removeFooterView(footViewHot);
									}
								}

								footTextViewHot.setText(getString(R.string.loading_more));
								footTextViewHot.setClickable(true);

								if (isRefresh3) {
									pullToRefreshListView3.onRefreshComplete();
									isRefresh3 = false;
								}
								isHotMoreClicked = false;
							} catch (DxyException e) {
								e.printStackTrace();
								AppUtil.showShortMessage(mContext, e.getMessage());

								if (isRefresh3) {
									pullToRefreshListView3.onRefreshComplete();
									isRefresh3 = false;
								}
								footTextViewHot.setText(getString(R.string.loading_more));
								footTextViewHot.setClickable(true);
								isHotMoreClicked = false;
								if (forumListHot.size() >= 1) {
									return;
								}

								mTab3ListView.setAdapter(null);

								if (mTab3ListView.getHeaderViewsCount() < 2) {
									mTab3ListView.addHeaderView(noResultView3);
								}

								if (mTab3ListView.getFooterViewsCount() > 0) {
									mTab3ListView.removeFooterView(footViewHot);
								}

								pullToRefreshListView3.setPullToRefreshEnabled(false);
							}
						}

						@Override
						public void onFailure(Throwable error, JSONObject errorResponse) {
							onFailure(error, (String) null);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// Every failure keeps whatever posts are already shown, and only
							// resets the spinner and the footer.
							AppUtil.showShortMessage(mContext, "精华帖子加载失败");
							if (isRefresh3) {
								pullToRefreshListView3.onRefreshComplete();
								isRefresh3 = false;
							}
							footTextViewHot.setText(getString(R.string.loading_more));
							footTextViewHot.setClickable(true);
							isHotMoreClicked = false;
						}
					});
		} else {
			if (isRefresh3) {
				pullToRefreshListView3.onRefreshComplete();
				isRefresh3 = false;
			}
			footTextViewHot.setText(getString(R.string.loading_more));
			footTextViewHot.setClickable(true);
			isHotMoreClicked = false;
			AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
		}
	}

	/**
	 * Builds a no-result view with only its text visible; the image is hidden. `getLinearLayout2`
	 * and `getLinearLayout3` differ only in the message they set.
	 */
	public View getLinearLayout1() {
		LayoutInflater inflater_ = LayoutInflater.from(mContext);
		View item = inflater_.inflate(R.layout.no_result, null);
		ImageView imageView = (ImageView) item.findViewById(R.id.no_result_image);
		TextView tv1 = (TextView) item.findViewById(R.id.response_message);
		tv1.setVisibility(View.VISIBLE);
		tv1.setText("暂无帖子");
		imageView.setVisibility(View.GONE);
		return item;
	}

	public View getLinearLayout2() {
		LayoutInflater inflater_ = LayoutInflater.from(mContext);
		View item = inflater_.inflate(R.layout.no_result, null);
		ImageView imageView = (ImageView) item.findViewById(R.id.no_result_image);
		TextView tv1 = (TextView) item.findViewById(R.id.response_message);
		tv1.setVisibility(View.VISIBLE);
		tv1.setText("暂无置顶帖子");
		imageView.setVisibility(View.GONE);

		return item;
	}

	public View getLinearLayout3() {
		LayoutInflater inflater_ = LayoutInflater.from(mContext);
		View item = inflater_.inflate(R.layout.no_result, null);
		ImageView imageView = (ImageView) item.findViewById(R.id.no_result_image);
		TextView tv1 = (TextView) item.findViewById(R.id.response_message);
		tv1.setVisibility(View.VISIBLE);
		tv1.setText("暂无精华帖子");
		imageView.setVisibility(View.GONE);

		return item;
	}

	/**
	 * 获取上一个页面传递过来的数据
	 */
	private void initIntentExtra() {
		// Either extra may be missing. `bid` would then be null in every list request and in every
		// Intent this screen starts.
		Intent intent = getIntent();
		bid = intent.getStringExtra("bid");
		title = intent.getStringExtra("title");
	}
}
