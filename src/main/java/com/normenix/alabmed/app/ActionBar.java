/*
 * Binds a caller-supplied title bar view to its settings. The constructor stores every argument
 * and then calls init(), which looks up the back button, the left and center texts and the two
 * right-side controls once, then shows, hides, labels and wires them. The back button and the left
 * text both close the hosting activity with a slide animation, and the two right controls share
 * the caller's listener. Afterwards only the right button and the center title can be changed.
 */
package com.normenix.alabmed.app;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.util.AppUtil;

public class ActionBar {

	private Context mContext;
	private View mActionBar;
	private boolean needBack;
	private String mLeftStr, mCenterStr, mRightStr;
	private int mRightRes2, mRightRes;
	private OnClickListener mListener;
	private TextView centerText;
	private Button rightView;

	/**
	 * Casts mContext to BaseActivity, so any bar with a back button or left text needs that kind
	 * of context; overridePendingTransition after finish() sets the push_right animations for the
	 * closing screen.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseActivity baseActivity = (BaseActivity) mContext;
			baseActivity.finish();
			baseActivity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};

	/**
	 * rightRes2 and rightRes are drawable ids that are used only when greater than zero; a null
	 * listener leaves both right controls without a click handler.
	 */
	public ActionBar(Context context, View actionbar, boolean needBack,
			String left, String center, String rightstr, int rightRes2,
			int rightRes, OnClickListener listener) {
		mContext = context;
		mActionBar = actionbar;
		this.needBack = needBack;
		mLeftStr = left;
		mCenterStr = center;
		mRightStr = rightstr;
		mRightRes2 = rightRes2;
		mRightRes = rightRes;
		mListener = listener;
		init();
	}

	/**
	 * The order of the right-button steps matters: a rightRes of zero sets the button INVISIBLE,
	 * keeping its space, but a non-empty rightstr afterwards makes it visible again with text
	 * only.
	 */
	private void init() {
		Button backBtn = (Button) mActionBar.findViewById(R.id.actionbar_back_btn);
		TextView leftText = (TextView) mActionBar.findViewById(R.id.actionbar_left_text);
		centerText = (TextView) mActionBar.findViewById(R.id.actionbar_center_text);
		ImageView right2View = (ImageView) mActionBar.findViewById(R.id.actionbar_right_btn2);
		rightView = (Button) mActionBar.findViewById(R.id.actionbar_right_btn);
		
		if (needBack) {
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(clickListener);
		} else {
			backBtn.setVisibility(View.GONE);
		}
		// Left text is set and made clickable only when non-empty; otherwise it keeps whatever the
		// layout gave it.
		if (AppUtil.isNotEmpty(mLeftStr)) {
			leftText.setText(mLeftStr);
			leftText.setOnClickListener(clickListener);
		}
		if (AppUtil.isNotEmpty(mCenterStr)) {
			centerText.setText(mCenterStr);
		}
		if (mRightRes2 > 0) {
			right2View.setImageResource(mRightRes2);
		}
		if (mRightRes > 0) {
			rightView.setVisibility(View.VISIBLE);
			rightView.setBackgroundResource(mRightRes);
		} else {
			rightView.setVisibility(View.INVISIBLE);
		}
		if (AppUtil.isNotEmpty(mRightStr)) {
			rightView.setVisibility(View.VISIBLE);
			rightView.setText(mRightStr);
		}
		if (mListener != null) {
			right2View.setOnClickListener(mListener);
			rightView.setOnClickListener(mListener);
		}
	}
	
	/**
	 * Visibility changes only in the hiding branch: a resID of zero or less sets GONE, while a
	 * positive id changes just the background.
	 */
	public void updateRightButton (int resID, String title){
		if(resID > 0)
			rightView.setBackgroundResource(resID);
		else
			rightView.setVisibility(View.GONE);
		if(AppUtil.isNotEmpty(title)){
			rightView.setText(title);
		}
	}
	/**
	 * A title that AppUtil.isNotEmpty rejects leaves the current center text in place.
	 */
	public void updateCenterTitle(String title){
		if(AppUtil.isNotEmpty(title)){
			centerText.setText(title);
		}
	}

}
