/*
 * Pages through a fixed list of views, adding each to the pager when it is needed and removing it
 * when the pager drops it; tapping the last page opens MainTabs, clears the first-open flag and
 * finishes the hosting activity.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.MainTabs;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> mViews;
	private Context mContext;
	
	public ViewPagerAdapter(Context context, List<View> views){
		mContext = context;
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		// Only the last page gets the click that leaves this screen.
		if(position == mViews.size()-1){
			mViews.get(position).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// mContext must be a BaseActivity, or these casts throw ClassCastException.
					Intent intent = new Intent(mContext, MainTabs.class);
					((BaseActivity) mContext).start_activity(intent);
					// Clearing the flag here means the pages are not shown again on later
					// launches.
					MyApplication.appConfig.setFirstOpenApp(false);
					((BaseActivity) mContext).finish();
				}
			});
		}
		return mViews.get(position);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position, so the list must still hold the same view at that position.
		container.removeView(mViews.get(position));
	}

}
