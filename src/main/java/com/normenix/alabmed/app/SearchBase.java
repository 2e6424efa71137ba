/*
 * Runs an incremental search list. Text typed into the EditText is trimmed, lowercased and queued
 * on a background "query" HandlerThread, where the caller's MySuggestion fetches one page of
 * MedicalDetail items; the result is then posted back to the main thread to fill the list.
 * Pull-to-refresh and the "load more" footer fetch on the thread that handles the event and update
 * the list at once. Both paths share pageBean, mList, mkey, position and the adapter. start() must
 * run before any query, because it creates the thread that initHandler() needs, and stop() ends
 * that thread.
 */
package com.normenix.alabmed.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.Constant;
import com.normenix.alabmed.R;
import com.normenix.alabmed.adapter.BaseSearchAdapter;
import com.normenix.alabmed.adapter.GuideListAdapter;
import com.normenix.alabmed.adapter.PathListAdapter;
import com.normenix.alabmed.adapter.SearchListAdapter;
import com.normenix.alabmed.model.MedicalDetail;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.util.AppUtil;

import java.util.List;

/**
 * 搜索基类
 * 
 */
public class SearchBase {
	/**
	 * Chooses the adapter class in initAdapter; a value other than the three Constant search types
	 * means no adapter is ever built.
	 */
	public int mType;
	/**
	 * Row that updateUI scrolls to with setSelection; it is 0 for new keys and refreshes, and the
	 * first visible row when the next page is loaded.
	 */
	int position;
	private String TAG = "SearchBase";
	private Activity context;
	private LayoutInflater inflater;
	private List<MedicalDetail> mList;
	private BaseSearchAdapter adapter;
	private ListView listView;
	private PullToRefreshListView pullList;
	private EditText editText;
	private InputMethodManager mInputMethodManager;
	public PageBean pageBean;
	private View footView;
	private View noResultView;
	private HandlerThread showListHandlerThread;
	private MyHandler mhandler;
	private TextView footTextView;
	private boolean isMoreClicked;
	private boolean isRefresh;

	/**
	 * Created on the thread that builds SearchBase, so posts made from the query thread run there.
	 */
	private Handler mUIhandler = new Handler();
	private MySuggestion suggestion;
	private ViewAction viewAction;
	/**
	 * Current search key, written by the text watcher and read by the fetches on both threads.
	 */
	private String mkey = "";
	private Boolean isSearch = false;
	/**
	 * Stays true until the first tap on the edit text switches to search view; an editor action
	 * sets it back to true.
	 */
	public boolean editClickFirst = true;

	/**
	 * The list starts with the no-result header, no adapter and pull-to-refresh turned off.
	 */
	public SearchBase(Activity context, EditText editText,
			PullToRefreshListView pullList, PageBean pageBean,
			MySuggestion suggestion, ViewAction viewAction, int mType) {
		this.context = context;
		this.pullList = pullList;
		this.listView = pullList.getRefreshableView();
		this.editText = editText;
		this.suggestion = suggestion;
		this.viewAction = viewAction;
		inflater = this.context.getLayoutInflater();
		this.mType = mType;
		this.pageBean = pageBean;
		noResultView = getLinearLayout();
		try {
			listView.addHeaderView(noResultView);
			listView.setAdapter(null);
			pullList.setPullToRefreshEnabled(false);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Setting mList to null also makes the next background fetch skip its 500 ms wait.
	 */
	public void clearList() {
		if (mList != null) {
			mList.clear();
			mList = null;
		}
	}

	/**
	 * Runs on the query thread. When an earlier result exists it first sleeps 500 ms, so the fetch
	 * uses whatever mkey holds after the pause rather than the key that queued it.
	 */
	private Runnable fillSuggestionRunnable = new Runnable() {

		@Override
		public void run() {
			if (mList != null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mList = suggestion.get(mkey, pageBean);
			initAdapter();
			mUIhandler.post(updateUI);
		}
	};

	private Runnable updateUI = new Runnable() {

		@Override
		public void run() {
			updateUI();
		}
	};

	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

	}

	/**
	 * The handler is created only once, so only the first call posts an initial fetch and later
	 * calls do nothing; showListHandlerThread must already exist, which start() ensures.
	 */
	protected void initHandler() {
		if (mhandler == null) {
			mhandler = new MyHandler(showListHandlerThread.getLooper());
			if (fillSuggestionRunnable != null) {
				mhandler.removeCallbacks(fillSuggestionRunnable);
			}
			mhandler.post(fillSuggestionRunnable);
		}
	}

	public void start() {
		showListHandlerThread = new HandlerThread("query");
		showListHandlerThread.start();
		mInputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		editText.addTextChangedListener(mWatcher);
		editText.setOnEditorActionListener(editorActionListener);
		editText.setOnClickListener(editClickListener);
		listView.setOnTouchListener(listTouchListener);
		pullList.setOnRefreshListener(refreshListener);
		footView = inflater.inflate(R.layout.list_footview, null);
		footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
		footTextView.setOnClickListener(moreItemBtnClickListener);
		mkey = editText.getText().toString().trim();
		initHandler();
	}

	/** Ends the "query" thread that start() began; the screen calls it when it is destroyed. */
	public void stop() {
		showListHandlerThread.quit();
	}

	public interface MySuggestion {
		public List<MedicalDetail> get(String query, PageBean pageBean);
	}

	public interface ViewAction {
		public void searchView();

		public void normalView();
	}

	/**
	 * Returns true and restores the normal view only while search mode is on, and it clears the
	 * flag, so a second call in a row returns false.
	 */
	public boolean isSearching() {
		boolean flag = false;
		if (isSearch) {
			isSearch = false;
			viewAction.normalView();
			flag = true;
		}
		return flag;
	}

	public void showSearchList() {
		isSearch = true;
		viewAction.searchView();
	}

	TextWatcher mWatcher = new TextWatcher() {
		private String lastQueryString = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Empty keys and repeats of the last key are ignored; for example "Abc " and then "abc"
		// both give "abc", so only one fetch is made. A new key restarts at page 1 and row 0, and
		// replaces any fetch that is still queued.
		@Override
		public void afterTextChanged(Editable s) {
			mkey = s.toString().trim();
			mkey = mkey.toLowerCase();
			if (mkey.equals("") || lastQueryString.equals(mkey)
					|| mkey.length() <= 0) {
				return;
			}
			Log.v(TAG, "This Search Key Is: " + mkey);
			pageBean.pageIndex = 1;
			position = 0;
			if (fillSuggestionRunnable != null && mhandler != null) {
				mhandler.removeCallbacks(fillSuggestionRunnable);
				mhandler.post(fillSuggestionRunnable);
			}
			lastQueryString = mkey;
		}
	};

	OnEditorActionListener editorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning true consumes the action; resetting editClickFirst lets the next tap
			// re-enter search view.
			editClickFirst = true;
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
	};

	OnTouchListener listTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the list still handle the touch and scroll.
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return false;
		}
	};
	OnClickListener editClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (editClickFirst) {
				editClickFirst = false;
				initHandler();
				isSearch = true;
				viewAction.searchView();
			}
		}
	};
	OnRefreshListener refreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			position = 0;
			isRefresh = true;
			pageBean.pageIndex = 1;
			// Fetches on the refresh callback's thread instead of the query thread.
			mList = suggestion.get(mkey, pageBean);
			initAdapter();
			updateUI();
		}
	};

	/**
	 * The adapter is built only once, from the first non-empty result; later results reach it
	 * through adapter.update in updateUI. It can run on the query thread.
	 */
	private void initAdapter() {
		if (adapter == null && mList != null && mList.size() > 0) {
			switch (mType) {
			case Constant.TYPE_SEARCH_ALL:
				adapter = new SearchListAdapter(context, mList);
				break;
			case Constant.TYPE_SEARCH_GUIDE:
				adapter = new GuideListAdapter(context, mList);
				break;

			case Constant.TYPE_SEARCH_PATH:
				adapter = new PathListAdapter(context, mList);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Inflates the no_result layout and shows the search logo with 10 px top and 4 px bottom
	 * padding.
	 */
	public View getLinearLayout() {
		View view = inflater.inflate(R.layout.no_result, null);
		ImageView no_result_image = (ImageView) view
				.findViewById(R.id.no_result_image);
		no_result_image.setPadding(0, 10, 0, 4);
		no_result_image.setImageResource(R.drawable.search_logobg);
		no_result_image.setVisibility(View.VISIBLE);
		return view;
	}

	OnClickListener moreItemBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			position = listView.getFirstVisiblePosition();
			footTextView.setText("正在加载...");
			footTextView.setClickable(false);

			// Advances pageBean before the fetch, so suggestion.get receives the next page.
			pageBean.getNextPage();
			isMoreClicked = true;
			mList = suggestion.get(mkey, pageBean);
			initAdapter();
			updateUI();

		}
	};

	public BaseSearchAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The list is rebuilt only when it is not already showing this adapter; the no-result header
	 * and the footer are then removed, and the footer is added back only if pageBean has more
	 * pages.
	 */
	private void updateUI() {
		if (mList != null && mList.size() > 0) {
			if (listView.getAdapter() == null || listView.getAdapter() != adapter) {
				listView.setAdapter(adapter);
				if (listView.getHeaderViewsCount() > 0) {
					listView.removeHeaderView(noResultView);
				}
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footView);
				}

				if (!pageBean.isLastPage()) {
					footTextView.setClickable(true);
					footTextView.setText("加载更多");
					listView.addFooterView(footView);
				}

				isMoreClicked = false;
				adapter.update(mList);

				if (isRefresh) {
					pullList.onRefreshComplete();
					isRefresh = false;
				}
				listView.setSelection(position);
			}
		} else {
			// With no results, keys that are empty or one character long leave the list unchanged;
			// for example "a" does nothing, while "ab" with no matches clears the list and shows
			// the no-result view.
			if (!AppUtil.isNotEmpty(mkey)) {
				return;
			}
			if (mkey.length() < 2) {
				return;
			}
			listView.setAdapter(null);
			// Adds the no-result header back only while fewer than two headers are attached.
			if (listView.getHeaderViewsCount() < 2) {
				listView.addHeaderView(noResultView);
			}
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footView);
			}
			pullList.setPullToRefreshEnabled(false);
		}
	}
}
