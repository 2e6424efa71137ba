/*
 * Hosts the report query screen as three tabs: barcode, time and name. The TabHost supplies only
 * the tab indicators with placeholder content, while the visible content is a fragment placed in
 * R.id.realtabcontent by the tab-change listener. Each fragment is created on its tab's first
 * selection, tagged with that tab's id, and later hidden or shown rather than recreated, so a tab
 * keeps its state while another is in front.
 */
package com.normenix.alabmed.activity.report;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.fragment.MedicalReportQueryWithBarcodeFragment;
import com.normenix.alabmed.activity.fragment.MedicalReportQueryWithNameFragment;
import com.normenix.alabmed.activity.fragment.MedicalReportQueryWithTimeFragment;
import com.normenix.alabmed.activity.interactive.DummyTabContent;

public class MedicalReportQuery extends BaseActivity {
	
	/**
	 * These are refreshed from the FragmentManager on every tab change rather than kept in step
	 * here.
	 */
	private MedicalReportQueryWithBarcodeFragment barcodeFragment;
    private MedicalReportQueryWithTimeFragment timeFragment;
    private MedicalReportQueryWithNameFragment nameFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_report_query);
		
		init();
	}
	
	private void init() {
		createActionBar(true, null, "报告单查询", null, -1, -1, null);
		
		initTab();
		
	}
	
	private void initTab() {
		// 取得TabHost对象
        TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
        // Required before addTab when the TabHost is found by id rather than supplied by a
        // TabActivity.
        tabHost.setup();
        // Set before the tabs are added, because the first addTab makes tab 0 current and fires
        // this listener, which is how the barcode fragment is first added.
        tabHost.setOnTabChangedListener(tabChangeListener);

        // Each tab inflates its own copy of the indicator layout, since one view cannot be the
        // indicator of two tabs.
        RelativeLayout tabIndicator1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TabHost.TabSpec tab = tabHost.newTabSpec("tab1");
        TextView tv = (TextView) tabIndicator1.findViewById(R.id.indicator);
        tv.setText(getString(R.string.report_query_tab_barcode));
        // The content here is a placeholder; what the user sees comes from the fragments added in
        // onTabChanged.
        tab.setIndicator(tabIndicator1).setContent(new DummyTabContent(getBaseContext()));

        RelativeLayout tabIndicator2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TabHost.TabSpec tab2 = tabHost.newTabSpec("tab2");
        TextView tv2 = (TextView) tabIndicator2.findViewById(R.id.indicator);
        tv2.setText(getString(R.string.report_query_tab_time));
        tab2.setIndicator(tabIndicator2).setContent(new DummyTabContent(getBaseContext()));

        RelativeLayout tabIndicator3 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TabHost.TabSpec tab3 = tabHost.newTabSpec("tab3");
        TextView tv3 = (TextView) tabIndicator3.findViewById(R.id.indicator);
        tv3.setText(getString(R.string.report_query_tab_name));
        tab3.setIndicator(tabIndicator3).setContent(new DummyTabContent(getBaseContext()));

        // 添加TAB
        tabHost.addTab(tab);
        tabHost.addTab(tab2);
        tabHost.addTab(tab3);

        // 默认显示Tab1
        tabHost.setCurrentTab(0);
	}
	
	 /**
     * 选项卡切换监听器
     */
    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Example: the first switch to tab2 finds the barcode fragment and hides it, finds no
            // time fragment and adds one tagged tab2, and leaves the name fragment absent.
            try {
                FragmentManager fm = getSupportFragmentManager();
                barcodeFragment = (MedicalReportQueryWithBarcodeFragment) fm.findFragmentByTag("tab1");
                timeFragment = (MedicalReportQueryWithTimeFragment) fm.findFragmentByTag("tab2");
                nameFragment = (MedicalReportQueryWithNameFragment) fm.findFragmentByTag("tab3");

                FragmentTransaction ft = fm.beginTransaction();

                // Every existing fragment is hidden first, so only the one shown or added below is
                // visible.
                if(barcodeFragment != null) ft.hide(barcodeFragment);
                if(null != timeFragment) ft.hide(timeFragment);
                if(null != nameFragment) ft.hide(nameFragment);

                // The tags passed to add must match the tab spec ids, or findFragmentByTag would
                // miss them and a new fragment would be stacked on each switch.
                if(tabId.equalsIgnoreCase("tab1")) {
                    if(barcodeFragment == null) {
                        ft.add(R.id.realtabcontent, new MedicalReportQueryWithBarcodeFragment(), "tab1");
                    } else {
                        ft.show(barcodeFragment);
                    }
                } else if(tabId.equalsIgnoreCase("tab2")) {
                    if(timeFragment == null) {
                        ft.add(R.id.realtabcontent, new MedicalReportQueryWithTimeFragment(), "tab2");
                    } else {
                        ft.show(timeFragment);
                    }
                } else if(tabId.equalsIgnoreCase("tab3")) {
                    if(nameFragment == null) {
                        ft.add(R.id.realtabcontent, new MedicalReportQueryWithNameFragment(), "tab3");
                    } else {
                        ft.show(nameFragment);
                    }
                }

                ft.commit();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };
}
