/*
 * Builds one ImageView per drawable in GUIDE_IMAGES, in array order, and passes the list to
 * ViewPagerAdapter, which shows them as swipeable pages in the welcome layout.
 */
package com.normenix.alabmed.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide pages. A tap on the last page opens MainTabs and clears the first-run flag (see
 * ViewPagerAdapter).
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * Adding, removing or reordering entries here changes the guide pages and their order.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain welcome_viewpager, because the lookup below casts it directly.
		setContentView(R.layout.welcome);

		List<View> pages = new ArrayList<View>();
		for (int res : GUIDE_IMAGES) {
			ImageView page = new ImageView(this);
			// FIT_XY stretches each picture to fill the page without keeping its proportions.
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(res);
			pages.add(page);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		viewPager.setAdapter(new ViewPagerAdapter(this, pages));
	}
}
