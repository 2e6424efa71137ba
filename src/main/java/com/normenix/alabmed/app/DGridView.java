/*
 * Only onMeasure differs from GridView, and it changes only the height limit.
 */
package com.normenix.alabmed.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the full height of all its rows, so it can sit inside a ScrollView or a
 * list row without a scroll bar of its own.
 */
public class DGridView extends GridView {

	public DGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the size in its low 30 bits, so MAX_VALUE >> 2 is the largest size
		// that fits; AT_MOST then lets the grid report the height of every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
