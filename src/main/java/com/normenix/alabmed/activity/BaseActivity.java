/*
 * Base FragmentActivity that, in onCreate, caches the application object, itself as both context
 * and activity, and the shared database from MyApplication for subclasses to use. It adds helpers
 * that build the action bar from the layout's actionbar view, start activities with a slide
 * animation, show and dismiss one reusable progress dialog and hide the soft keyboard. Subclasses
 * must call super.onCreate before using the helpers, because the helpers read fields set there.
 */
package com.normenix.alabmed.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.app.ActionBar;
import com.normenix.alabmed.dao.MyDatabase;

public class BaseActivity extends FragmentActivity {
	protected Context mContext;
	protected Activity thisActivity;
	protected ActionBar mActionBar;
	protected MyDatabase mDb;
	protected ProgressDialog progress;

	protected MyApplication mApp;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MyApplication) getApplication();
		mContext = this;
		thisActivity = this;
		mDb = MyApplication.getDb();
	}

	protected void createActionBar(boolean isNeedBack, String leftButtonTitle, String centerTitle,
			String rightButtonTitle, int rightIconResID, int rightBackResID, View.OnClickListener clickListener) {
		// findViewById finds nothing until setContentView has inflated a layout containing
		// R.id.actionbar, so this must run after it.
		View actionbar = findViewById(R.id.actionbar);
		mActionBar = new ActionBar(mContext, actionbar, isNeedBack, leftButtonTitle, centerTitle, rightButtonTitle,
				rightIconResID, rightBackResID, clickListener);
	}

	/**
	 * 跳转到另一个activity
	 */
	public void start_activity(Intent intent) {
		startActivity(intent);
		// overridePendingTransition applies to the transition just requested, so it has to come
		// directly after startActivity.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	protected void showProgressDialog(String msg) {
		// One dialog is created lazily and then reused, so later calls only change its message and
		// never open a second dialog window.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		// The isShowing check makes a call with no visible dialog do nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 关闭软键盘
	 */
	protected void closeInput() {
		// The keyboard is hidden through the focused view's window token; with nothing focused the
		// call is skipped and an open keyboard stays up.
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
