/*
 * Holds the MedicalDetail results and an inflater for subclasses, which only supply getView. A
 * null list counts as empty, and update swaps in a new list and refreshes the rows.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.normenix.alabmed.model.MedicalDetail;

import java.util.List;

/**
 * 本地检索结果适配器的基类: 持有条目列表, 子类只提供行视图.
 */
public abstract class BaseSearchAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	protected List<MedicalDetail> mList;

	public BaseSearchAdapter(Context context, List<MedicalDetail> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be created before any results exist.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 换用新的列表并刷新.
	 */
	public void update(List<MedicalDetail> list) {
		mList = list;
		notifyDataSetChanged();
	}
}
