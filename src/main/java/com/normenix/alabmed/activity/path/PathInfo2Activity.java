/*
 * Shows one MedicalDetail passed in the intent as HTML text, at the font size saved in the
 * settings. The action bar's right button stars or unstars the entry in PathFavorite, and a tap on
 * the error area opens ErrorActivity in correction mode. isStared mirrors the stored favorite;
 * initFavorite sets it before the action bar is built, and addStar and deleteStar keep it, the
 * store and the icon in step.
 */
package com.normenix.alabmed.activity.path;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.cache.PathFavorite;
import com.normenix.alabmed.model.MedicalDetail;
import com.normenix.alabmed.util.AppUtil;

import java.util.Map;

public class PathInfo2Activity extends BaseActivity {
	/**
	 * Same value as the normal size in SettingActivity.
	 */
	private static final int DEFAULT_FONT_SIZE = 17;
	private MedicalDetail detail;
	private int objectType;
	/**
	 * Decides both the icon shown and whether a tap adds or removes the favorite.
	 */
	private boolean isStared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.path_info_2);
		init();
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		// The intent must carry "detail", because the next line reads detail.type as the fallback.
		detail = (MedicalDetail) getIntent().getSerializableExtra("detail");
		objectType = getIntent().getIntExtra("objectType", detail.type);

		// Must run before createActionBar so the initial icon matches the stored state.
		initFavorite(); // 收藏初始化

		createActionBar(true, null, detail.title, null, -1,
				isStared ? R.drawable.guidebook_collect_icon_hold
						: R.drawable.guidebook_collect_icon, clickListener);

		TextView contentView = (TextView) findViewById(R.id.path_info_child_text);
		// With empty content the text view keeps its layout text.
		if (AppUtil.isNotEmpty(detail.content)) {
			contentView.setText(Html.fromHtml(detail.content));
		}
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				MyApplication.appConfig
						.getFontSize(DEFAULT_FONT_SIZE));

		View errorView = findViewById(R.id.path_info_error_layout);
		errorView.setOnClickListener(clickListener);
	}

	/**
	 * 纠错与收藏按钮点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.path_info_error_layout) {
				Intent intent = new Intent(mContext, ErrorActivity.class);
				intent.putExtra("id", detail.id);
				intent.putExtra("type", ErrorActivity.TYPE_CORRECT);
				intent.putExtra("objectType", objectType);
				intent.putExtra("title", detail.title);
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
	 * 初始化收藏
	 */
	private void initFavorite() {
		// The key joins category and entry id, e.g. category_id 3 and id 42 give "3_42".
		isStared = PathFavorite.getInstance(mContext).contains(
				detail.category_id + "_" + detail.id);
	}

	/**
	 * 收藏
	 */
	public boolean addStar() {
		boolean result = true;
		// 收藏达到50个
		Map<String, String> favoriteMap = (Map<String, String>) PathFavorite.getInstance(mContext)
				.getFavoriteMap();
		// The limit counts every stored favorite, whatever its category; at 50 the add is refused
		// and isStared stays false.
		if (favoriteMap.size() >= 50) {
			AppUtil.showShortMessage(this, getString(R.string.store_fail));
			result = false;
		} else {
			isStared = true;
			// The entry's type is stored as the value, and the action is recorded as 1 for an add.
			PathFavorite.getInstance(mContext).addFavorite(
					detail.category_id + "_" + detail.id, detail.type + "");
			PathFavorite.getInstance(mContext).saveFavoriteAction(
					detail.category_id + "_" + detail.id,
					1);
			mActionBar.updateRightButton(
					R.drawable.guidebook_collect_icon_hold, null);
		}
		// False only when the limit was hit, so the caller shows no success message after the
		// failure message already shown here.
		return result;
	}

	/**
	 * 删除收藏
	 */
	public boolean deleteStar() {
		isStared = false;
		PathFavorite.getInstance(mContext).deleteFavorite(
				detail.category_id + "_" + detail.id);
		// The action is recorded as 0 for a removal.
		PathFavorite.getInstance(mContext).saveFavoriteAction(
				detail.category_id + "_" + detail.id, 0);
		mActionBar
				.updateRightButton(R.drawable.guidebook_collect_icon, null);
		// Always succeeds, so the caller always shows the removal message.
		return true;
	}
}
