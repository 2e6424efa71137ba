/*
 * Hosts four tabbed category lists (guides, check products, departments and samples) inside an
 * activity group, and sends each tap to the matching list screen. init builds the tabs and the
 * group click handler once. Each resume queries all four categories from the database again and
 * rebinds the lists. Product, department and sample taps open PathListActivity with types 1, 2 and
 * 4, and guide taps open GuideListActivity. Every launch goes through the parent activity, which
 * must be a BaseActivityGroup for the cast to hold.
 */
package com.normenix.alabmed.activity.path;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivityGroup;
import com.normenix.alabmed.activity.SearchActivity;
import com.normenix.alabmed.activity.guide.GuideListActivity;
import com.normenix.alabmed.adapter.CheckProductCategoryAdapter;
import com.normenix.alabmed.adapter.DepartmentCategoryAdapter;
import com.normenix.alabmed.adapter.GuideCategoryAdapter;
import com.normenix.alabmed.adapter.SampleCategoryAdapter;
import com.normenix.alabmed.model.Medical;

import java.util.List;

public class PathTabsActivity extends BaseActivityGroup {

	private ExpandableListView mTab1ListView;

	private ListView mTab2ListView;

	private ListView mTab3ListView;

	private ListView mTab4ListView;

	private CheckProductCategoryAdapter mTab1Adapter;

	private DepartmentCategoryAdapter mTab2Adapter;

	private SampleCategoryAdapter mTab3Adapter;

	private GuideCategoryAdapter mTab4Adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pathone);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading order matches tab order: the guide tab is added first and is the one shown on
		// start.
		showTab4ListData();// 优先展示指南
		showTab1ListData();
		showTab2ListData();
		showTab3ListData();
		
	}

	private void init() {
		createActionBar(false, null, getString(R.string.tab_pathway), null, -1,
				R.drawable.search_icon, clickListener);
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);

		// setup() must come before addTab on a TabHost taken from the layout rather than from a
		// TabActivity.
		tabHost.setup(); // important!

		// Each tab gets its own inflated indicator view holding its label; the tab content is a
		// list already in the layout, found by id.
		RelativeLayout v4 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		TabHost.TabSpec tabSpec4 = tabHost.newTabSpec("tab4");
		TextView indicator4 = (TextView) v4.findViewById(R.id.indicator);
		indicator4.setText(getString(R.string.path_tab_4));
		tabSpec4.setIndicator(v4).setContent(R.id.path_tab4);

		RelativeLayout v1 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("tab1");
		TextView indicator = (TextView) v1.findViewById(R.id.indicator);
		indicator.setText(getString(R.string.path_tab_1));
		tabSpec1.setIndicator(v1).setContent(R.id.path_tab1);

		RelativeLayout v2 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("tab2");
		TextView indicator2 = (TextView) v2.findViewById(R.id.indicator);
		indicator2.setText(getString(R.string.path_tab_2));
		tabSpec2.setIndicator(v2).setContent(R.id.path_tab2);

		RelativeLayout v3 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("tab3");
		TextView indicator3 = (TextView) v3.findViewById(R.id.indicator);
		indicator3.setText(getString(R.string.path_tab_3));
		tabSpec3.setIndicator(v3).setContent(R.id.path_tab3);

		// Tabs are added in the order 4, 1, 2, 3, so index 0 below selects the guide tab.
		tabHost.addTab(tabSpec4);
		tabHost.addTab(tabSpec1);
		tabHost.addTab(tabSpec2);
		tabHost.addTab(tabSpec3);
		tabHost.setCurrentTab(0);

		mTab1ListView = (ExpandableListView) findViewById(R.id.path_tab1);
		mTab2ListView = (ListView) findViewById(R.id.path_tab2);
		mTab3ListView = (ListView) findViewById(R.id.path_tab3);
		mTab4ListView = (ListView) findViewById(R.id.path_tab4);

		// A group with no sublist acts as a leaf: the tap opens its product list, and returning
		// true stops the list from trying to expand it. Groups with children return false and
		// expand as usual. The group is read from productCategoryList, which showTab1ListData
		// fills on resume.
		mTab1ListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(
							ExpandableListView expandableListView, View view,
							int groupPosition, long id) {
						boolean ret = false;
						Medical medical = productCategoryList.get(groupPosition);
						if (medical != null
								&& (medical.subList == null || medical.subList
										.size() < 1)) {
							Intent intent = new Intent(thisActivity,
									PathListActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("category_id", medical.id);
							intent.putExtra("title", medical.title);
							((BaseActivityGroup) getParent())
									.start_activity(intent);
							ret = true;
						}

						return ret;
					}
				});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.actionbar_right_btn) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				intent.putExtra("searchType", SearchActivity.TYPE_SEARCH_DRUGTOACTION);
				start_activity(intent);
			}
		}
	};

	/**
	 * Kept as a field, unlike the other tabs' lists, because the group click handler in init looks
	 * groups up in it by position.
	 */
	private List<Medical> productCategoryList;

	/**
	 * The tabs get a new adapter on every resume, so their data refreshes. An empty or null
	 * result keeps whatever adapter was set before.
	 */
	private void showTab1ListData() {
		productCategoryList = MyApplication.getDb().getCheckProductCategory();
		if (productCategoryList != null && productCategoryList.size() > 0) {
			mTab1Adapter = new CheckProductCategoryAdapter(mContext,
					productCategoryList);
			mTab1ListView.setAdapter(mTab1Adapter);
			mTab1ListView.setOnChildClickListener(childClickListener);// 事件绑定
		}
	}

	private void showTab2ListData() {
		List<Medical> list = MyApplication.getDb().getDepartmentCategory();
		if (list != null && list.size() > 0) {
			mTab2Adapter = new DepartmentCategoryAdapter(mContext, list);
			mTab2ListView.setAdapter(mTab2Adapter);
			mTab2ListView.setOnItemClickListener(itemClickListener2);
		}
	}

	private void showTab3ListData() {
		List<Medical> list = MyApplication.getDb().getSampleCategory();
		if (list != null && list.size() > 0) {
			mTab3Adapter = new SampleCategoryAdapter(mContext, list);
			mTab3ListView.setAdapter(mTab3Adapter);
			mTab3ListView.setOnItemClickListener(itemClickListener3);
		}
	}

	private void showTab4ListData() {
		List<Medical> list = MyApplication.getDb().getGuideCategory();
		Log.e("list", String.valueOf(list));
		if (list != null && list.size() > 0) {
			mTab4Adapter = new GuideCategoryAdapter(mContext, list);
			mTab4ListView.setAdapter(mTab4Adapter);
			mTab4ListView.setOnItemClickListener(itemClickListener4);
		}
	}

	/**
	 * Opens the product list for the tapped subcategory with type 1; it returns false, so the tap
	 * is not reported as handled.
	 */
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView expandableListView,
				View view, int groupPosition, int childPosition, long id) {
			// Reads the child from the adapter most recently set by showTab1ListData.
			Medical medical = (Medical) mTab1Adapter.getChild(groupPosition, childPosition);
			if (medical != null) {
				Intent intent = new Intent(thisActivity, PathListActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("category_id", medical.id);
				intent.putExtra("title", medical.title);
				((BaseActivityGroup) getParent()).start_activity(intent);
			}
			return false;
		}

	};

	/**
	 * Department categories use type 2, so their details are later built as department rows.
	 */
	private AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Medical medical = (Medical) mTab2Adapter.getItem(position);
			if (medical != null) {
				Intent intent = new Intent(thisActivity, PathListActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("category_id", medical.id);
				intent.putExtra("title", medical.title);
				((BaseActivityGroup) getParent()).start_activity(intent);
			}
		}

	};

	/**
	 * Sample categories use type 4, which makes PathListActivity open PathInfo2Activity for their
	 * items.
	 */
	private AdapterView.OnItemClickListener itemClickListener3 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Medical medical = (Medical) mTab3Adapter.getItem(position);
			if (medical != null) {
				Intent intent = new Intent(thisActivity, PathListActivity.class);
				intent.putExtra("type", 4);
				intent.putExtra("category_id", medical.id);
				intent.putExtra("title", medical.title);
				((BaseActivityGroup) getParent()).start_activity(intent);
			}
		}

	};

	/**
	 * Guide categories open GuideListActivity, which gets only the title and the category id, with
	 * no type extra.
	 */
	private AdapterView.OnItemClickListener itemClickListener4 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Medical medical = (Medical) mTab4Adapter.getItem(position);
			if (medical != null) {
				Intent intent = new Intent(thisActivity, GuideListActivity.class);
				intent.putExtra("title", medical.title);
				intent.putExtra("category_id", medical.id);
				((BaseActivityGroup) getParent()).start_activity(intent);
			}
		}

	};
}
