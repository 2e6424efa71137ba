/*
 * Lists the medical details of one category and opens the one the user taps. The category id, a
 * type and a title come in as intent extras. The type is passed on to the detail screen both as
 * type and as objectType, and it also picks which detail screen opens.
 */
package com.normenix.alabmed.activity.path;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.SearchActivity;
import com.normenix.alabmed.adapter.PathListAdapter;
import com.normenix.alabmed.model.MedicalDetail;
import com.normenix.alabmed.util.AppUtil;

import java.util.List;

public class PathListActivity extends BaseActivity {
	private ListView mListView;
	private PathListAdapter mAdapter;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.path_list);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The query runs on every resume, but an adapter is created only once, so later resumes
		// reattach the first adapter and its list. An empty or null result shows a short message
		// instead of a list.
		int category_id = getIntent().getIntExtra("category_id", -1);
		List<MedicalDetail> list = MyApplication.getDb().getMedicalListByCateId(
				category_id);

		if (list != null && list.size() > 0) {
			if (mAdapter == null) {
				mAdapter = new PathListAdapter(mContext, list);
			}
			mListView.setAdapter(mAdapter);
		} else {
			AppUtil.showShortMessage(mContext, "no data");
		}
		mListView.setOnItemClickListener(itemClickListener);

	}

	private void init() {
		// Defaults to 1 when no type extra is given.
		type = getIntent().getIntExtra("type", 1);
		String title = getIntent().getStringExtra("title");
		createActionBar(true, null, title, null, -1, R.drawable.search_icon,
				clickListener);
		mListView = (ListView) findViewById(R.id.path_listview);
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

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MedicalDetail detail = (MedicalDetail) mAdapter.getItem(position);
			if (detail != null) {
				Intent intent ;
				// Type 4 goes to PathInfo2Activity; every other type goes to PathInfoActivity,
				// which itself builds rows only for types 1 and 2.
				if(type == 4){
					intent = new Intent(thisActivity, PathInfo2Activity.class);
				}else{
				 intent = new Intent(thisActivity, PathInfoActivity.class);
				}
				intent.putExtra("detail", detail);
				intent.putExtra("type", type);
				intent.putExtra("objectType", type);
				start_activity(intent);
			}
		}
	};
}
