/*
 * Sizes an ImageView from its drawable's intrinsic proportions so that the picture spans the full
 * display width without distortion.
 */
package com.evmero.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageUtils {

	/** Gives the view the screen's width and the height that keeps its picture's proportions. */
	public static void fitHeightWithFillWidth(Context context, ImageView view) {
		Drawable drawable = view.getDrawable();
		// A missing drawable, or one with no intrinsic width (a colour drawable reports -1),
		// leaves the params untouched and avoids a division by zero.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
			return;
		}
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// The view must already have layout params, for example from being inside a layout. They
		// are changed in place and set again so that a new layout pass runs.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		// Multiplying before dividing keeps integer precision: a 1080-pixel display and a 600x400
		// picture give 1080*400/600 = 720.
		params.height = width * drawable.getIntrinsicHeight()
				/ drawable.getIntrinsicWidth();
		view.setLayoutParams(params);
	}
}
