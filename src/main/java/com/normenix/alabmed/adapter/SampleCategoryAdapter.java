/*
 * Adds nothing to GuideCategoryAdapter, so sample categories are drawn exactly as guide
 * categories.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;

import com.normenix.alabmed.model.Medical;

import java.util.List;

/**
 * 标本库分类列表适配器, 行与指南分类相同.
 */
public class SampleCategoryAdapter extends GuideCategoryAdapter {

	public SampleCategoryAdapter(Context context, List<Medical> list) {
		super(context, list);
	}
}
