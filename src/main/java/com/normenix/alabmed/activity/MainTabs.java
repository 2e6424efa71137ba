/*
 * Main screen: a TabHost runs five activities inside this group, and a RadioGroup serves as the
 * visible tab bar, each radio id switching to the tab tag it maps to. onCreate first lets the base
 * class set up the shared fields, then starts a Umeng update check, inflates the layout and builds
 * the tabs. Back needs two presses within 2000 ms to finish the screen and close the application
 * database. The tab host and radio group are public static, so other classes can switch tabs.
 */
package com.normenix.alabmed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.home.HomeActivity;
import com.normenix.alabmed.activity.interactive.InteractiveActivity;
import com.normenix.alabmed.activity.more.MoreActivity;
import com.normenix.alabmed.activity.path.PathTabsActivity;
import com.normenix.alabmed.activity.report.MedicalReport;
import com.normenix.alabmed.util.AppUtil;
import com.umeng.update.UmengUpdateAgent;

public class MainTabs extends BaseActivityGroup {

	public static TabHost tabHost;

	public static RadioGroup mRadioGroup;

	/**
	 * 用来判断返回键
	 */
	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate, which is where mApp is assigned.
		mApp.isWifi();
		// 友盟更新
		UmengUpdateAgent.setRichNotification(true);
		// With false, the Umeng update check runs on any connection, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		setContentView(R.layout.main_tabs);
		// Under DEFAULT_KEYS_SEARCH_LOCAL, keys typed and not otherwise handled start a local
		// search.
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		initView();
	}

	/**
	 * 初始化布局
	 */
	void initView() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup with the group's LocalActivityManager is required before setContent(Intent) tabs
		// can host activities inside this group.
		tabHost.setup(getLocalActivityManager());

		Intent itab1 = new Intent(tabHost.getContext(), HomeActivity.class);
		// Indicators are empty because the RadioGroup draws the tab bar; the tags "tab1" to "tab5"
		// are what the radio listener switches by.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(itab1));

		Intent itab2 = new Intent(tabHost.getContext(), PathTabsActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("")
				.setContent(itab2));

		Intent itab3 = new Intent(tabHost.getContext(), MedicalReport.class);
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("")
				.setContent(itab3));

		Intent itab4 = new Intent(tabHost.getContext(),
				InteractiveActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator("")
				.setContent(itab4));

		Intent itab5 = new Intent(tabHost.getContext(), MoreActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator("")
				.setContent(itab5));

		mRadioGroup = (RadioGroup) findViewById(R.id.tabs_radio);
		// Checking radio_button1 before the listener is attached matches the tab host's default
		// first tab without firing a tab switch.
		mRadioGroup.check(R.id.radio_button1);
		mRadioGroup.setOnCheckedChangeListener(mChangeRadioListener);
	}

	private RadioGroup.OnCheckedChangeListener mChangeRadioListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each radio id maps to one tag; an unknown id leaves the current tab unchanged.
			switch (checkedId) {
			case R.id.radio_button1: {
				tabHost.setCurrentTabByTag("tab1");
			}
				break;
			case R.id.radio_button2: {
				tabHost.setCurrentTabByTag("tab2");
			}
				break;
			case R.id.radio_button3: {
				tabHost.setCurrentTabByTag("tab3");
			}
				break;
			case R.id.radio_button4: {
				tabHost.setCurrentTabByTag("tab4");
			}
				break;
			case R.id.radio_button5: {
				tabHost.setCurrentTabByTag("tab5");
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// 处理用户点击两次返回按钮退出程序
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					AppUtil.showShortMessage(mContext,
							getString(R.string.click_again_to_exit));
					exitTime = System.currentTimeMillis();
				} else {
					thisActivity.finish();
					MyApplication.closeDb();
				}

				// The back press is consumed either way, so the default back behaviour never runs
				// here.
				return true;
			}

		}
		return super.dispatchKeyEvent(event);

	}

}
