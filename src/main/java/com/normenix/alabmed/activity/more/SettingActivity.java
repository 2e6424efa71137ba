/*
 * Edits two app-wide preferences kept in MyApplication.appConfig: a small-image mode switch and a
 * text size chosen from three rows. On start the toggle and the row highlight are set from the
 * stored values. Each tap on a row saves its size and moves the highlight to that row.
 */
package com.normenix.alabmed.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;

public class SettingActivity extends BaseActivity {
	private TextView smallView, normalView, largeView;
	/**
	 * The three sizes a user can pick; normalFont matches the 17 that PathInfo2Activity passes
	 * when reading the size.
	 */
	private static final int smallFont = 14;
	private static final int normalFont = 17;
	private static final int largeFont = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		init();
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		createActionBar(true, getString(R.string.more_setting), null, null, -1,
				-1, null);
		ToggleButton toggleBtn = (ToggleButton) findViewById(R.id.setting_toggle);
		smallView = (TextView) findViewById(R.id.setting_font_small);
		normalView = (TextView) findViewById(R.id.setting_font_normal);
		largeView = (TextView) findViewById(R.id.setting_font_large);
		// The listener is attached before setChecked, so restoring a stored true value fires it
		// once and writes the same value back.
		toggleBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						MyApplication.appConfig.setSmallImageMode(isChecked);
					}
				});
		toggleBtn.setChecked(MyApplication.appConfig.getSmallImageMode());

		smallView.setOnClickListener(clickListener);
		normalView.setOnClickListener(clickListener);
		largeView.setOnClickListener(clickListener);

		// Reads the saved size, passing normalFont to the call.
		int fontSize = MyApplication.appConfig
				.getFontSize(normalFont);
		// A stored size equal to none of the three leaves every row unhighlighted.
		if (fontSize == smallFont) {
			smallView.setBackgroundResource(R.drawable.more_setlist_sel);
		} else if (fontSize == normalFont) {
			normalView.setBackgroundResource(R.drawable.more_setlist_sel);
		} else if (fontSize == largeFont) {
			largeView.setBackgroundResource(R.drawable.more_setlist_sel);
		}
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case clears the other two rows and highlights the tapped one, so after any tap
			// exactly one row is marked, then the size is saved at once.
			switch (v.getId()) {
			case R.id.setting_font_small:
				largeView.setBackgroundDrawable(null);
				smallView.setBackgroundResource(R.drawable.more_setlist_sel);
				normalView.setBackgroundDrawable(null);
				MyApplication.appConfig.setFontSize(smallFont);
				break;
			case R.id.setting_font_normal:
				largeView.setBackgroundDrawable(null);
				smallView.setBackgroundDrawable(null);
				normalView.setBackgroundResource(R.drawable.more_setlist_sel);
				MyApplication.appConfig.setFontSize(normalFont);
				break;
			case R.id.setting_font_large:
				largeView.setBackgroundResource(R.drawable.more_setlist_sel);
				smallView.setBackgroundDrawable(null);
				normalView.setBackgroundDrawable(null);
				MyApplication.appConfig.setFontSize(largeFont);
				break;
			default:
				break;
			}
		}
	};
}
