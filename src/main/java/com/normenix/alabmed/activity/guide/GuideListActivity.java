/*
 * Lists the guides of one category, loaded from the local database, and opens a guide's detail
 * screen when a row is tapped. The list is reloaded each time the screen resumes. Tapping a row
 * stores the guide's id in the "guideReadCache" preferences, hands the list back to the adapter,
 * and starts GuideInfoActivity with the guide as the "detail" extra. The action bar's right button
 * opens guide search.
 */
package com.normenix.alabmed.activity.guide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.SearchActivity;
import com.normenix.alabmed.adapter.GuideListAdapter;
import com.normenix.alabmed.model.MedicalDetail;
import com.normenix.alabmed.util.AppUtil;

import java.util.List;

public class GuideListActivity extends BaseActivity {
	private GuideListAdapter mAdapter;
	private ListView mListView;
	/**
	 * Private preferences, opened in init, whose keys are the ids of guides that have been opened.
	 */
	private SharedPreferences guideReadCache;
	private List<MedicalDetail> list;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.actionbar_right_btn: // 搜索
				Intent intent = new Intent(mContext, SearchActivity.class);
				intent.putExtra("searchType", SearchActivity.TYPE_SEARCH_GUDIE);
				start_activity(intent);
				break;
			default:
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter's item is used as the guide to open, and a null item is ignored.
			MedicalDetail detail = (MedicalDetail) mAdapter.getItem(position);
			if (detail != null) {//如果不为空，刷新读取列表
				SharedPreferences.Editor editor=guideReadCache.edit();
				// The id is used as both key and value. commit writes synchronously, so the id is
				// stored before the adapter is given the list again.
				editor.putString(detail.id+"", detail.id+"");
				editor.commit();
				mAdapter.update(list);
			    Intent intent = new Intent(thisActivity, GuideInfoActivity.class);
			    intent.putExtra("detail", detail);
				start_activity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_list);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Falls back to -1 when the launching Intent has no category_id.
		int category_id=getIntent().getIntExtra("category_id", -1);
		Log.e("category", category_id+"");
		list=MyApplication.getDb().getMedicalListByCateId(category_id);
		Log.e("category", String.valueOf(list));
		if(list != null && list.size()>0){
			// The adapter is built only once, from the first non-empty list; later resumes
			// reattach that same adapter.
			if(mAdapter == null){
				mAdapter = new GuideListAdapter(mContext,list);
			}
			mListView.setAdapter(mAdapter);			
		}else{
			AppUtil.showShortMessage(mContext, "no data");
		}
		// The listener is attached even when the list is empty.
		mListView.setOnItemClickListener(itemClickListener);
	}

	private void init() {
		guideReadCache=mContext.getSharedPreferences("guideReadCache", Context.MODE_PRIVATE);
        String title=getIntent().getStringExtra("title");
		createActionBar(true, null, title, null, -1,
				R.drawable.search_icon, clickListener);
		mListView = (ListView) findViewById(R.id.guide_listview);
	}
}
