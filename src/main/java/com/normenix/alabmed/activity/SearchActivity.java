/*
 * Runs a keyword search over the local medical database in one of several modes, chosen by the
 * "searchType" extra, and opens a detail screen when a result row is tapped. onCreate binds the
 * views and reads the mode, then hands the text field, the pull-to-refresh list, a fresh PageBean,
 * the suggestion and view callbacks and the mode to a SearchBase and starts it. onDestroy stops
 * that SearchBase. Each query goes through the suggestion callback, which reads the match count
 * and one page of rows from mDb for the current mode. Opening a guide records its id in the
 * "guideReadCache" preferences.
 */
package com.normenix.alabmed.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.guide.GuideInfoActivity;
import com.normenix.alabmed.activity.path.PathInfo2Activity;
import com.normenix.alabmed.activity.path.PathInfoActivity;
import com.normenix.alabmed.app.SearchBase;
import com.normenix.alabmed.app.SearchBase.MySuggestion;
import com.normenix.alabmed.app.SearchBase.ViewAction;
import com.normenix.alabmed.model.MedicalDetail;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.util.AppUtil;

import java.util.List;

public class SearchActivity extends BaseActivity {
	final static public int TYPE_SEARCH_MEDICINE = 0;
	final static public int TYPE_SEARCH_INDICATION = 1;
	final static public int TYPE_SEARCH_GUDIE = 2;
	final static public int TYPE_SEARCH_PATHWAY = 3;
	final static public int TYPE_SEARCH_DRUGTOACTION = 4;
	final static public int TYPE_SEARCH_COMPONENT_FDA = 5;
	final static public int TYPE_SEARCH_COMPONENT_LRC = 6;

	PullToRefreshListView pullList;
	ListView listView;
	EditText searchText;
	private Button cancelBtn;
	SearchBase searchBase;
	private SharedPreferences guideReadCache;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示程序的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);

		// init must come first: it sets searchText, pullList and mType, which the SearchBase
		// constructor below receives.
		init();
		// Opened before any row can be tapped, since the click handler writes guide ids into it.
		guideReadCache = mContext.getSharedPreferences("guideReadCache", Context.MODE_PRIVATE);
		PageBean pageBean = new PageBean();

		searchBase = new SearchBase(thisActivity, searchText, pullList,
				pageBean, suggestion, viewAction, mType);

		// From here on SearchBase owns the search flow; the activity only supplies the callbacks
		// passed in above.
		searchBase.start();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraw the result list when coming back from a detail screen; there is none until a
		// search has shown rows.
		if (searchBase.getAdapter() != null) {
			searchBase.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the search helper before the activity is torn down.
		searchBase.stop();
		super.onDestroy();
	}

	/**
	 * Search callback: keywords under two characters, such as "a", give no query and a null
	 * result. In both paths the given PageBean is stored back on searchBase.
	 */
	MySuggestion suggestion = new MySuggestion() {

		@Override
		public List<MedicalDetail> get(String keywords, PageBean pageBean) {
			// 关键字至少两个字符才搜索
			if (AppUtil.isNotEmpty(keywords) && keywords.length() >= 2) {
				// 获取搜索结果条数
				pageBean.count = mDb.getSearchCount(keywords, mType);
				List<MedicalDetail> medicals = mDb.search(keywords,
						pageBean.pageIndex, mType);
				searchBase.pageBean = pageBean;

				return medicals;
			}

			// Short or empty input leaves count as it came in and yields null rather than an empty
			// list.
			searchBase.pageBean = pageBean;
			return null;
		}
	};

	ViewAction viewAction = new ViewAction() {

		@Override
		public void searchView() {

		}

		@Override
		public void normalView() {

		}
	};

	OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Intent intent = null;
			// Rows come from the list adapter as MedicalDetail objects; a null item does nothing.
			MedicalDetail detail = (MedicalDetail) parent
					.getItemAtPosition(position);
			if (detail != null) {
				SharedPreferences.Editor editor = null;
				// The medicine, pathway and component modes open nothing on click.
				switch (mType) {
				case TYPE_SEARCH_MEDICINE:
					break;
				case TYPE_SEARCH_INDICATION:
					// In indication mode the row's own type picks the screen: 1 and 2 open
					// PathInfoActivity with that type as an extra, 3 opens the guide screen, and 4
					// opens PathInfo2Activity.
					if (detail.type == 1) {
						intent = new Intent(thisActivity,
								PathInfoActivity.class);
						intent.putExtra("detail", detail);
						intent.putExtra("type", 1);
					} else if (detail.type == 2) {
						intent = new Intent(thisActivity,
								PathInfoActivity.class);
						intent.putExtra("detail", detail);
						intent.putExtra("type", 2);
					} else if (detail.type == 3) {
						intent = new Intent(thisActivity,
								GuideInfoActivity.class);
						editor = guideReadCache.edit();
						// Both key and value are the guide id, so the preferences hold one entry
						// for each guide opened and repeats overwrite the same key.
						editor.putString("" + detail.id, "" + detail.id);
						editor.commit();
						// Redraws the result rows right after the write, while this screen is
						// still shown.
						searchBase.getAdapter().notifyDataSetChanged();
						intent.putExtra("detail", detail);

					} else if (detail.type == 4) {
						intent = new Intent(thisActivity,
								PathInfo2Activity.class);
						intent.putExtra("detail", detail);
						intent.putExtra("type", 4);
					}
					start_activity(intent);
					break;
				case TYPE_SEARCH_GUDIE:
					Intent guideIntent = new Intent(thisActivity,
							GuideInfoActivity.class);
					editor = guideReadCache.edit();
					editor.putString("" + detail.id, "" + detail.id);
					editor.commit();
					searchBase.getAdapter().notifyDataSetChanged();
					guideIntent.putExtra("detail", detail);
					start_activity(guideIntent);
					break;
				case TYPE_SEARCH_PATHWAY:

					break;
				// Same routing as indication mode but without the guide type 3 branch.
				case TYPE_SEARCH_DRUGTOACTION:
					if (detail.type == 1) {
						intent = new Intent(thisActivity,
								PathInfoActivity.class);
						intent.putExtra("detail", detail);
						intent.putExtra("type", 1);
					} else if (detail.type == 2) {
						intent = new Intent(thisActivity,
								PathInfoActivity.class);
						intent.putExtra("detail", detail);
						intent.putExtra("type", 2);

					} else if (detail.type == 4) {
						intent = new Intent(thisActivity,
								PathInfo2Activity.class);
						intent.putExtra("detail", detail);
						intent.putExtra("type", 4);
					}

					start_activity(intent);
					break;
				case TYPE_SEARCH_COMPONENT_FDA:

					break;
				case TYPE_SEARCH_COMPONENT_LRC:
					break;
				default:
					break;
				}
			}

		}

	};

	private void init() {
		searchText = (EditText) findViewById(R.id.search_edit);
		cancelBtn = (Button) findViewById(R.id.search_cancel_btn);
		pullList = (PullToRefreshListView) findViewById(R.id.search_listview);
		listView = pullList.getRefreshableView();
		listView.setOnItemClickListener(itemClickListener);
		Intent intent = getIntent();
		// With no "searchType" extra the screen falls back to indication mode.
		mType = intent.getIntExtra("searchType", TYPE_SEARCH_INDICATION);
		switch (mType) {
		case TYPE_SEARCH_MEDICINE:
			break;
		case TYPE_SEARCH_INDICATION:
			// Only indication mode takes prefilled keywords from the caller; the cursor is then
			// placed after the last character.
			String keywords = getIntent().getStringExtra("keywords");
			searchText.setText(keywords);
			if (AppUtil.isNotEmpty(keywords)) {
				searchText.setSelection(keywords.length());
			}
			searchText.setHint(R.string.search_all_hint);
			break;
		case TYPE_SEARCH_GUDIE:
			searchText.setHint(R.string.search_guide_hint);
			break;
		case TYPE_SEARCH_PATHWAY:
			break;
		case TYPE_SEARCH_DRUGTOACTION:
			searchText.setHint(R.string.search_path_hint);
			break;
		case TYPE_SEARCH_COMPONENT_FDA:
			break;
		case TYPE_SEARCH_COMPONENT_LRC:
			break;
		default:
			break;
		}

		// Cancel closes the screen; onDestroy then stops the search helper.
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}
}
