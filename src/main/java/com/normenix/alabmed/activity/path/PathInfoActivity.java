/*
 * Shows one medical detail as a grouped list with every group expanded, and lets the user add or
 * remove it as a favorite. The detail, a view type and an object type arrive as intent extras, and
 * the type decides how the detail is turned into name/value rows. The favorite key is the detail's
 * category id and id joined by an underscore. Its state is checked once at start and kept in
 * isStared, which the action bar button flips through addStar and deleteStar. Tapping the error
 * area opens ErrorActivity with the detail's id, title and object type.
 */
package com.normenix.alabmed.activity.path;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.adapter.PathInfoAdapter;
import com.normenix.alabmed.cache.PathFavorite;
import com.normenix.alabmed.model.MedicalDetail;
import com.normenix.alabmed.util.AppUtil;

import java.util.List;
import java.util.Map;

public class PathInfoActivity extends BaseActivity {
	private ExpandableListView mListView;
	private PathInfoAdapter mAdapter;
	private MedicalDetail detail;
	private List<MedicalDetail.NameValue> list;
	/**
	 * Mirrors whether the favorite key is stored; it picks the action bar icon and decides whether
	 * a tap runs addStar or deleteStar.
	 */
	private boolean isStared;

	private int type;
	private int objectType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.path_info);
		init();
	}

	private void init() {
		detail = (MedicalDetail) getIntent().getSerializableExtra("detail");
		type = getIntent().getIntExtra("type", 1);
		// When no objectType extra is given, the detail's own type is used instead.
		objectType = getIntent().getIntExtra("objectType", detail.type);
		// initFavorite has to run before createActionBar so the button starts with the right icon.
		initFavorite();
		createActionBar(true, null, detail.title, null, -1,
				isStared ? R.drawable.guidebook_collect_icon_hold
						: R.drawable.guidebook_collect_icon, clickListener);
		mListView = (ExpandableListView) findViewById(R.id.path_info_listview);
		// Only types 1 and 2 build rows; any other type leaves list null, so no adapter is set and
		// the list stays empty.
		if (type == 1) {
			list = MedicalDetail.constructCheckProduct(detail);
		} else if (type == 2) {
			list = MedicalDetail.constructDepartment(detail);
		}
		if (list != null && mAdapter == null) {
			mAdapter = new PathInfoAdapter(mContext, list);
			mListView.setAdapter(mAdapter);
			expand();
		}

		View errorView = findViewById(R.id.path_info_error_layout);
		errorView.setOnClickListener(clickListener);
	}

	private void initFavorite() {
		// With category_id 3 and id 17 the key is "3_17", the same key addStar and deleteStar use.
		isStared = PathFavorite
				.getInstance(mContext)
				.contains(new StringBuilder().append(detail.category_id)
						.append("_").append(detail.id).toString());
	}

	/**
	 * Expands every group so all rows show without the user tapping a header.
	 */
	private void expand() {
		for (int i = 0; i < list.size(); i++) {
			mListView.expandGroup(i);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.path_info_error_layout) {
				Intent intent = new Intent(mContext, ErrorActivity.class);
				intent.putExtra("id", detail.id);
				intent.putExtra("type", ErrorActivity.TYPE_CORRECT);
				intent.putExtra("objectType",objectType);
				intent.putExtra("title",detail.title);
				start_activity(intent);
			} else if (v.getId() == R.id.actionbar_right_btn) {
				if (isStared) {
					if (deleteStar()) {
						AppUtil.showShortMessage(mContext, "删除收藏成功");
					}
				} else {
					if (addStar()) {
						AppUtil.showShortMessage(mContext, "添加收藏成功");
					}
				}
			}
		}
	};

	/**
	 * 添加收藏，成功返回true，否则返回false
	 */
	public boolean addStar() {
		boolean ret = true;
		Map<String, String> map = (Map<String, String>) PathFavorite.getInstance(mContext)
				.getFavoriteMap();
		// Favorites are capped: with 50 or more entries already stored, the add is refused and
		// neither the state nor the icon changes.
		if (map.size() >= 50) {
			AppUtil.showShortMessage(this, getString(R.string.store_fail));
			ret = false;

		} else {
			isStared = true;
			// The stored value is the view type as text, e.g. "1", and a separate action record of
			// 1 marks the add.
			PathFavorite.getInstance(mContext).addFavorite(
					new StringBuilder().append(detail.category_id)
							.append("_").append(detail.id).toString(),
					"" + type);
			PathFavorite.getInstance(mContext).saveFavoriteAction(
					new StringBuilder().append(detail.category_id)
							.append("_").append(detail.id).toString(),
					1);
			mActionBar.updateRightButton(R.drawable.guidebook_collect_icon_hold,
					null);
		}
		return ret;
	}

	/**
	 * 删除收藏，成功返回true，否则返回false
	 */
	public boolean deleteStar() {
		// Always returns true; the favorite is removed, an action of 0 is recorded and the icon
		// goes back to unstarred.
		isStared = false;
		PathFavorite.getInstance(mContext).deleteFavorite(
				new StringBuilder().append(detail.category_id).append("_")
						.append(detail.id).toString());
		PathFavorite.getInstance(mContext).saveFavoriteAction(
				new StringBuilder().append(detail.category_id).append("_")
						.append(detail.id).toString(), 0);
		mActionBar.updateRightButton(R.drawable.guidebook_collect_icon, null);
		return true;
	}
}
