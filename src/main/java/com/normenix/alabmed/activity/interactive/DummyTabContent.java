/*
 * Gives every TabHost tab a blank View with zero minimum size, built from the stored Context, so
 * switching tabs changes only the indicator.
 */
package com.normenix.alabmed.activity.interactive;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Tab content for TabHosts whose pages are fragments placed elsewhere: every tab gets an empty
 * view, so the TabHost only draws the indicators.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		View view = new View(mContext);
		view.setMinimumWidth(0);
		view.setMinimumHeight(0);
		return view;
	}
}
