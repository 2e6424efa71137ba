/*
 * Shows two tabs of forum boards: a paged, pull-to-refresh list of the user's favorite boards, and
 * an expandable list of all boards grouped, with a local title search. onCreateView binds views
 * and listeners, then initTab builds the tabs and starts the one-time fetch of the board list,
 * which also fills the flat list used by search and the add-favorite dialog. Favorites load
 * through initFavoriteTab, which reads and updates shared state (pageBean, isRefresh,
 * isMoreClicked, favoritesList and its copy mTmpFavoritesList) that the refresh, load-more, add
 * and delete handlers set just before calling it. The favorite lists stay null until showListData
 * creates them, so that method must run before any favorites reply arrives.
 */
package com.normenix.alabmed.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.interactive.DummyTabContent;
import com.normenix.alabmed.activity.interactive.ForumListActivity;
import com.normenix.alabmed.adapter.AddFavoriteAdapter;
import com.normenix.alabmed.adapter.ForumBoardAdapter;
import com.normenix.alabmed.adapter.ForumSearchAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Favorites;
import com.normenix.alabmed.model.ForumBoard;
import com.normenix.alabmed.model.ForumBoardChild;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class ForumFragment extends Fragment {
	
	/**
	 * Passed as the type argument to addFavorite both when adding and when deleting a board
	 * favorite.
	 */
	private static final String FORUM_BOARD_TYPE = "1";
	private Dialog dialog;
	private AlertDialog.Builder dialogBuilder;
	private EditText forumSearch;
	private RelativeLayout forumSearchCancel;
	private ListView searchListView;
	private ListView mListView;
	/**
	 * forumSearchAdapter backs the search results; favoritesAdapter is rebuilt after every
	 * favorites page that has items.
	 */
	private ForumSearchAdapter forumSearchAdapter, favoritesAdapter;
	private ArrayList<ForumBoardChild> searchList;
	private View footView;
	private TextView footTextView;
	private List<ForumBoard> forumBoardList;
	private ForumBoardAdapter forumBoardAdapter;
	private LinearLayout forumBoardListLayout;
	private RelativeLayout forumSearchLayout;
	private HashSet<ForumBoardChild> allForumBoard;
	/**
	 * Every child board in group order, filled once the board list loads; both the add dialog and
	 * search read from it.
	 */
	private List<ForumBoardChild> addForumBoardList;
	private LinearLayout addFavorites;
	private ExpandableListView exListView;
	private Context mContext;
	private ProgressDialog progress;
	private LayoutInflater inflater;
	private PullToRefreshListView pullToRefreshListView;
	private RelativeLayout favoriteLayout;
	/**
	 * favoritesList gathers the loaded pages; mTmpFavoritesList is a copy of it that the adapter
	 * is built on.
	 */
	private List<ForumBoardChild> favoritesList, mTmpFavoritesList;
	/**
	 * Set by a long click and read by the delete confirmation listener.
	 */
	private ForumBoardChild delFavorites;
	/**
	 * True while a pull-to-refresh spinner is showing; whichever reply path arrives first closes
	 * the spinner and clears it.
	 */
	private boolean isRefresh;
	private PageBean pageBean;
	/**
	 * When true, the next favorites page is appended rather than replacing the list.
	 */
	private boolean isMoreClicked = false;
	private SharedPreferences favCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
		inflater = LayoutInflater.from(mContext);
		pageBean = new PageBean();
		// count is the running total of favorites loaded across pages, so every reload from page
		// one sets it back to 0.
		pageBean.count = 0;
	}
	
	PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
        	// Because isMoreClicked stays false here, the reply replaces the list rather than
        	// appending to it.
        	isRefresh = true;
			pageBean.pageIndex = 1;
			pageBean.count = 0;
        	initFavoriteTab("20", "" + pageBean.pageIndex);
        }
	};
	
	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			forumBoardListLayout.setVisibility(View.GONE);
			favoriteLayout.setVisibility(View.GONE);
			
			// The ids match the tab specs created in initTab.
			if (tabId.equalsIgnoreCase("forum_tab1")) {
				favoriteLayout.setVisibility(View.VISIBLE);
			} else if (tabId.equalsIgnoreCase("forum_tab2")) {
				// Favorites are fetched only on the first selection; after that the lists exist
				// and are kept.
				if (favoritesList == null) {
					showListData();
				}
				forumBoardListLayout.setVisibility(View.VISIBLE);
			}
			
		}
		
	};
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.forum_search_input:
					// Guarded by the cancel button's state, so repeated taps on the input don't
					// toggle the views again.
					if (forumSearchCancel.getVisibility() == View.GONE) {
						forumSearchCancel.setVisibility(View.VISIBLE);
						searchListView.setVisibility(View.VISIBLE);
						exListView.setVisibility(View.GONE);
					}
					break;
				case R.id.forum_search_cancel:
					forumSearchCancel.setVisibility(View.GONE);
					forumSearchLayout.setVisibility(View.GONE);
					searchListView.setVisibility(View.GONE);
					exListView.setVisibility(View.VISIBLE);
					InputMethodManager inputManager = (InputMethodManager) forumSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard once the search is closed and the board list is shown
					// again.
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
					break;
				case R.id.add_favorites_layout:
					showAddDialog();
					break;
			}
		}

	};
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only flings change the search bar: a fling that ends at the top reveals and focuses
			// it, any other fling hides it.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				if (view.getFirstVisiblePosition() == 0) {
					forumSearchLayout.setVisibility(View.VISIBLE);
					forumSearch.setFocusableInTouchMode(true);
					forumSearch.setFocusable(true);
					forumSearch.requestFocus();
				} else {
					forumSearchCancel.setVisibility(View.GONE);
					forumSearchLayout.setVisibility(View.GONE);
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		
	};
	
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            ForumBoardChild item = (ForumBoardChild) forumBoardAdapter.getChild(groupPosition, childPosition);
            if (item!=null) {
            	Intent intent = new Intent(getActivity(), ForumListActivity.class);
            	intent.putExtra("bid", item.bid);
            	intent.putExtra("title", item.title);
            	startActivity(intent);
            }

			// Returning false leaves the default child-click handling in place.
			return false;
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Offset by one for the header row the pull-to-refresh list puts ahead of the
			// favorites.
			ForumBoardChild item = favoritesList.get(position - 1);
			Intent intent = new Intent(getActivity(), ForumListActivity.class);
			// Favorites carry the board id in objectId, while board-list children use bid; both go
			// out under the same "bid" extra.
			intent.putExtra("bid", item.objectId);
			intent.putExtra("title", item.title);
			startActivity(intent);
		}

	};

	public AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Same one-row offset as the item click above.
			delFavorites = favoritesList.get(position - 1);
			showEnsureDialog();
			return true;
		}

	};
	
	DialogInterface.OnClickListener delFavoriteListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// The cancel button shares this listener but matches no case, so it only closes the
			// dialog.
			case DialogInterface.BUTTON_POSITIVE:
				// Deleting sends the stored favid with action "3"; adding sends an empty favid
				// with "0".
				HttpHelper.getInstance().addFavorite(delFavorites.objectId, FORUM_BOARD_TYPE, delFavorites.favid, "", "3", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject json) {
						try {
							boolean isSuccess = Favorites.addFavorites(json);
							if (isSuccess) {
								AppUtil.showShortMessage(mContext, mContext.getString(R.string.del_success));
								// Cleared, and paging reset, so the reload starts again from page one
								// and an empty reply leaves no deleted row behind.
								favoritesList.clear();
								mTmpFavoritesList.clear();
								favoritesAdapter.notifyDataSetChanged();
								pageBean.pageIndex = 1;
								pageBean.count = 0;
								// Loads page one of 20 again, replacing the list.
								initFavoriteTab("20", "" + pageBean.pageIndex);
							}
						} catch (DxyException e) {
							e.printStackTrace();
						}
					}
					
				});
				break;
			}
		}
	};
	
	private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The footer stays unclickable until the reply handler resets it, so a second tap
			// can't request the same page twice.
			footTextView.setText(getString(R.string.loading));
			footTextView.setClickable(false);
			
			isMoreClicked = true;
			// PageBean supplies the page number after the current one; isMoreClicked makes the
			// reply append.
			initFavoriteTab("20", "" + pageBean.getNextPage());
		}
	};
	
	private AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The search list has no header row, so the position maps straight to searchList.
			ForumBoardChild item = searchList.get(position);
			Intent intent = new Intent(getActivity(), ForumListActivity.class);
			intent.putExtra("bid", item.bid);
			intent.putExtra("title", item.title);
			startActivity(intent);
			InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.forum_fragment, null);
		
		forumBoardListLayout = (LinearLayout) view.findViewById(R.id.forum_board_frag);
		favoriteLayout = (RelativeLayout) view.findViewById(R.id.favorite_layout);
		
		// These views belong to the board tab's layout, so they are looked up inside it.
		forumSearchLayout = (RelativeLayout) forumBoardListLayout.findViewById(R.id.forum_search_layout);
		searchListView = (ListView) forumBoardListLayout.findViewById(R.id.forum_search_list);
		exListView = (ExpandableListView) forumBoardListLayout.findViewById(R.id.forum_board_list);

		// 初始化
		pullToRefreshListView = (PullToRefreshListView) favoriteLayout.findViewById(R.id.favorites_list);
		// Click listeners go on the inner ListView, whose positions include the header row.
		mListView = pullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setOnItemLongClickListener(onItemLongClickListener);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		addFavorites = (LinearLayout) favoriteLayout.findViewById(R.id.add_favorites_layout);
		addFavorites.setOnClickListener(onClickListener);

		exListView.setOnScrollListener(onScrollListener);
		exListView.setOnChildClickListener(childClickListener);
		searchListView.setOnItemClickListener(searchItemClickListener);

		forumSearch = (EditText) view.findViewById(R.id.forum_search_input);
		forumSearch.setOnClickListener(onClickListener);
		
		// Inflated once and reused for every page; it stays hidden until a page with items
		// arrives.
		footView = inflater.inflate(R.layout.list_footview, null);
		footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
		footTextView.setOnClickListener(moreItemBtnClickListener);
		footView.setVisibility(View.GONE);
		
		//数据
		searchList = new ArrayList<ForumBoardChild>();
		allForumBoard = new HashSet<>();
		addForumBoardList = new ArrayList<>();
		
		// Must run after every view field is bound, since the tab listener touches those layouts.
		initTab(view);
		
		return view;
	}

	private void initTab(View view) {
		TabHost tabHost = (TabHost) view.findViewById(R.id.tabhost);
		tabHost.setup();
		tabHost.setOnTabChangedListener(tabChangeListener);

		// favorites tab
		RelativeLayout relativeLayout1 = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.forum_tab_indicator, null);
		TabHost.TabSpec spec1 = tabHost.newTabSpec("forum_tab1");
		TextView view1 = (TextView) relativeLayout1.findViewById(R.id.forum_indicator);
		view1.setText(getString(R.string.forum_tab_1));
		spec1.setIndicator(relativeLayout1).setContent(new DummyTabContent(getActivity().getBaseContext()));

		// forum board tab
		RelativeLayout relativeLayout2 = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.forum_tab_indicator, null);
		TabHost.TabSpec spec2 = tabHost.newTabSpec("forum_tab2");
		TextView view2 = (TextView) relativeLayout2.findViewById(R.id.forum_indicator);
		view2.setText(getString(R.string.forum_tab_2));
		spec2.setIndicator(relativeLayout2).setContent(new DummyTabContent(getActivity().getBaseContext()));

		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		// Selecting the second spec fires tabChangeListener with "forum_tab2", which shows the
		// board layout and, the first time, loads the favorites.
		tabHost.setCurrentTab(1);
		
		// The board list is fetched once for each view creation.
		initForumBoardTab();
	}


	private void initForumBoardTab() {
		// Looked up again inside the board layout to attach the editor action listener.
		forumSearch = (EditText) forumBoardListLayout.findViewById(R.id.forum_search_input);
		forumSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action hides the board list and searches the typed text; returning
				// false lets the default action go on.
				exListView.setVisibility(View.GONE);
				search(forumSearch.getText().toString());
				return false;
			}
		});

		forumSearchCancel = (RelativeLayout) forumBoardListLayout.findViewById(R.id.forum_search_cancel);
		forumSearchCancel.setOnClickListener(onClickListener);

		// With no network, only a message is shown and the board list stays empty.
		if (AppUtil.isNetwork(mContext)) {
			HttpHelper.getInstance().getForumBoardList(new JsonHttpResponseHandler() {
						@Override
						public void onStart() {		
							progress = AppUtil.showProgress(getActivity());
						}
						
						@Override
						public void onSuccess(JSONObject json) {
							if (progress != null) {
								progress.dismiss();
							}
							try {
								forumBoardList = ForumBoard.parseList(json);
								forumBoardAdapter = new ForumBoardAdapter(mContext, forumBoardList);
								exListView.setAdapter(forumBoardAdapter);

								// 展开所有group
								int count = exListView.getCount();
								for (int i = 0; i < count; i++) {
									exListView.expandGroup(i);
								}

								// Flattens the loaded groups into addForumBoardList, then copies
								// them into the set.
								initForumBoardList();
								allForumBoard.addAll(addForumBoardList);

							} catch (DxyException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable throwable) {
							if (progress != null) {
								progress.dismiss();
							}
							AppUtil.showShortMessage(mContext, "加载失败, 请重试");
						}
					}
			);
		} else {
			AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
		}
	}
	
	private void showListData() {
		// Both lists are created lazily here, and the favorite handlers rely on them existing
		// after this call.
		if (favoritesList == null) {
			favoritesList = new ArrayList<ForumBoardChild>();
		}
		if (mTmpFavoritesList == null) {
			mTmpFavoritesList = new ArrayList<ForumBoardChild>();
		}
		
		mTmpFavoritesList.addAll(favoritesList);
		
		// setRefreshing shows the spinner; isRefresh makes the reply handler close it.
		isRefresh = true;
		pullToRefreshListView.setRefreshing();
		initFavoriteTab("20", "" + pageBean.pageIndex);
	}
	
	private void initFavoriteTab(String pageSize, String pageIndex) {
		// Nothing is requested when logged out; the refresh the caller started ends at once.
		if (MyApplication.userConfig.isLogin()) {
			HttpHelper.getInstance().getFavorites(pageSize, pageIndex, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						List<ForumBoardChild> mFavoritesList = ForumBoardChild.parseList(json);
						
						// A null or empty page leaves the list as it was but still runs the
						// last-page check and resets the footer below.
						if (mFavoritesList != null && mFavoritesList.size() > 0) {
							// Two full pages of 20 give a count of 40, the total that pageBean
							// compares against for its last-page check.
							pageBean.count += mFavoritesList.size();
							footView.setVisibility(View.VISIBLE);
	
							// The first load, a refresh and the reload after an add or delete all
							// replace the list; only load-more appends.
							if (!isMoreClicked) {
								favoritesList.clear();
							}
							
							favoritesList.addAll(mFavoritesList);
	
							mTmpFavoritesList.clear();
	
							mTmpFavoritesList.addAll(favoritesList);
	
							// Taken before the adapter is replaced and restored below, so
							// appending a page keeps the current row in view instead of jumping to
							// the top; if row 19 was last visible, row 19 is selected again.
							int position = mListView.getLastVisiblePosition();
	
							favoritesAdapter = new ForumSearchAdapter(mContext, mTmpFavoritesList);
							mListView.setAdapter(favoritesAdapter);
	
							// The footer is added only once, however many pages load, as a row that
							// takes no item clicks.
							if (mListView.getFooterViewsCount() <= 0) {
								mListView.addFooterView(footView, null, false);
							}
							
							mListView.setSelection(position);
						}
						
						// On the last page the footer is removed, so no further pages can be
						// requested until a reload adds it back.
						if (pageBean.isLastPage()) {
							if (mListView.getFooterViewsCount() > 0 && footView != null) {
								mListView.removeFooterView(footView);
							}
						}
						
						// Runs on every successful reply, so the footer becomes clickable again
						// even when the page was empty.
						footTextView.setText(mContext.getString(R.string.loading_more));
						footTextView.setClickable(true);
						
						if (isRefresh) {
							pullToRefreshListView.onRefreshComplete();
							isRefresh = false;
						}
	
						isMoreClicked = false;
					} catch (Exception e) {
						e.printStackTrace();
						// Parse errors go through the same cleanup as network failures.
						onFailure(e, (JSONObject) null);
					}
				}

				@Override
				public void onFailure(Throwable throwable, JSONObject jsonObject) {
					AppUtil.showShortMessage(mContext, "加载板块收藏失败");
					footTextView.setText(mContext.getString(R.string.loading_more));
					footTextView.setClickable(true);
					if (isRefresh) {
						pullToRefreshListView.onRefreshComplete();
						isRefresh = false;
					}
					isMoreClicked = false;
				}

				@Override
				public void onFailure(Throwable throwable, String s) {
					// The text-body failure variant reuses the JSON failure cleanup.
					onFailure(throwable, (JSONObject) null);
				}
			});
		} else if (isRefresh) {
			pullToRefreshListView.onRefreshComplete();
			isRefresh = false;
		}
	}
	
	private void initForumBoardList() {
		if (forumBoardList != null) {
			// Walks each group's children in order and skips groups with no list.
			for (int i = 0; i < forumBoardList.size(); i++) {
				if (forumBoardList.get(i).lists != null) {
					for (int j = 0; j < forumBoardList.get(i).lists.size(); j++) {
						addForumBoardList.add(forumBoardList.get(i).lists.get(j));
					}
				}
			}
		}
	}

	private void showAddDialog() {
		// A new builder on each call; the shown dialog is stored so the item click can dismiss it.
		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(R.string.select_forum_board);
		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.add_favorite_dialog, null);
		ListView listBoard = (ListView) dialogView.findViewById(R.id.add_favorite_list);
		AddFavoriteAdapter addFavoriteAdapter = new AddFavoriteAdapter(mContext, addForumBoardList);
		listBoard.setAdapter(addFavoriteAdapter);
		listBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The dialog closes before the request is sent, so a reply of either kind arrives
				// with no dialog open.
				dialog.dismiss();
				// Adds the chosen board by bid and title with action "0" and an empty favid.
				HttpHelper.getInstance().addFavorite(addForumBoardList.get(position).bid,
						FORUM_BOARD_TYPE, "", addForumBoardList.get(position).title, "0", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject json) {
						try {
							boolean success = Favorites.addFavorites(json);
							if (success) {
								AppUtil.showShortMessage(mContext, mContext.getString(R.string.add_success));
								// favoritesList is null if the favorites have never been loaded,
								// hence the check before clearing.
								if (favoritesList != null) {
									favoritesList.clear();
								}
								pageBean.pageIndex = 1;
								pageBean.count = 0;
								// Reloads page one so the new favorite shows in the list.
								initFavoriteTab("20", "" + pageBean.pageIndex);
							} else {
								AppUtil.showShortMessage(mContext, "添加收藏失败, 请重试");
							}
						} catch (DxyException e) {
							e.printStackTrace();
							AppUtil.showShortMessage(mContext, "添加收藏失败, " + e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable throwable, JSONObject jsonObject) {
						AppUtil.showShortMessage(mContext, "添加收藏失败, 请重试");
					}
				});
			}
		});
		dialogBuilder.setView(dialogView);
		dialog = dialogBuilder.show();
	}
	
	public void showEnsureDialog() {
		// Both buttons use delFavoriteListener, which acts only on the positive one.
		AlertDialog delEnsureDialog = new AlertDialog.Builder(getActivity()).create();
		delEnsureDialog.setTitle(R.string.favorite_del_prompt);
		delEnsureDialog.setMessage(getString(R.string.favorite_del_confirm));
		delEnsureDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_confirm), delFavoriteListener);
		delEnsureDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel), delFavoriteListener);
		delEnsureDialog.show();
	}
	
	/**
	 * Case-sensitive substring match over the flattened board titles, keeping their group order.
	 */
	private void search(String key) {
		// Cleared first, so each search shows only the current matches.
		searchList.clear();
		for (int i=0; i < addForumBoardList.size(); i++) {
			ForumBoardChild item = addForumBoardList.get(i);
			if (item.title.indexOf(key) != -1) {
				searchList.add(item);
			}
		}
		// A new adapter on each search replaces the earlier results.
		forumSearchAdapter = new ForumSearchAdapter(mContext, searchList);
		searchListView.setAdapter(forumSearchAdapter);
	}
	
	
	
}
