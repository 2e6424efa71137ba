/*
 * Base for tab-hosting activity groups: onCreate fills mApp, mContext and thisActivity for
 * subclasses, which must call super.onCreate before using them. It also offers an action-bar
 * builder and an activity launcher with a slide transition.
 */
package com.normenix.alabmed.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.app.ActionBar;

public class BaseActivityGroup extends ActivityGroup {
	protected Context mContext;
	protected Activity thisActivity;
	protected ActionBar mActionBar;

	protected MyApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MyApplication) getApplication();
		mContext = this;
		thisActivity = this;
	}

	/**
	 * Looks up R.id.actionbar in the current layout, so it must run after setContentView, then
	 * wraps that view in an ActionBar stored in mActionBar.
	 */
	protected void createActionBar(boolean isNeedBack, String leftButtonTitle, String centerTitle,
			String rightButtonTitle, int rightIconResID, int rightBackResID, View.OnClickListener clickListener) {
		View actionbar = findViewById(R.id.actionbar);
		mActionBar = new ActionBar(mContext, actionbar, isNeedBack, leftButtonTitle, centerTitle, rightButtonTitle,
				rightIconResID, rightBackResID, clickListener);
	}

	/**
	 * 跳转到另一个activity
	 */
	public void start_activity(Intent intent) {
		startActivity(intent);
		// Must follow startActivity directly so the push-left animations replace the default
		// transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
