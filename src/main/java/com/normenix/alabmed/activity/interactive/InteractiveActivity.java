/*
 * Sets up a four-tab screen in which each tab shows its own fragment inside the realtabcontent
 * container. The TabHost only supplies the tab bar, and every tab is given placeholder content.
 * When the tab changes, the listener finds the four fragments by tags that equal the tab ids and
 * hides every one that exists. It then shows the selected fragment, or adds it on that tab's first
 * visit, so fragments and their state are kept between switches.
 */
package com.normenix.alabmed.activity.interactive;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.fragment.ForumFragment;
import com.normenix.alabmed.activity.fragment.MicroTopicFragment;
import com.normenix.alabmed.activity.fragment.NewsFragment;
import com.normenix.alabmed.activity.fragment.NewsTopicsFragment;

public class InteractiveActivity extends BaseActivity {
	
	/**
	 * These fields are filled again from the FragmentManager on every tab change and are not read
	 * anywhere else.
	 */
	private MicroTopicFragment microTopicFragment;
	private NewsTopicsFragment newsTopicsFragment;
	private ForumFragment forumFragment;
	private NewsFragment newsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_activity);
		init();
	}
	
	private void init(){
		String tab = getString(R.string.tab_active);
		createActionBar(false, null, tab, null, -1, -1, null);
		initTab();
	}
	
	private void initTab(){
		TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
		// A TabHost found by id must be set up before tabs can be added to it.
		tabHost.setup();
		// The listener is registered before any tab is added, so it is already in place when the
		// first tab becomes current.
		tabHost.setOnTabChangedListener(tabChangeListener);
		
		RelativeLayout newsTopics = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		// The ids "tab1" to "tab4" double as the fragment tags used in the change listener, so the
		// two must stay equal.
		TabHost.TabSpec homePage = tabHost.newTabSpec("tab1");
		TextView news = (TextView) newsTopics.findViewById(R.id.indicator);
		news.setText(getString(R.string.interactive_tab_1));
		
		// The TabHost content is only a placeholder. The visible content is the fragment placed in
		// realtabcontent.
		homePage.setIndicator(newsTopics).setContent(new DummyTabContent(getBaseContext()));
		
		RelativeLayout forum = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		TabHost.TabSpec forumPage = tabHost.newTabSpec("tab2");
		TextView forums = (TextView) forum.findViewById(R.id.indicator);
		forums.setText(getString(R.string.interactive_tab_2));
		forumPage.setIndicator(forum).setContent(new DummyTabContent(getBaseContext()));
		
		RelativeLayout microTopic = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		TabHost.TabSpec microTopicPage = tabHost.newTabSpec("tab3");
		TextView topics = (TextView) microTopic.findViewById(R.id.indicator);
		topics.setText(getString(R.string.interactive_tab_3));
		microTopicPage.setIndicator(microTopic).setContent(new DummyTabContent(getBaseContext()));
		
		RelativeLayout newsLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		TabHost.TabSpec newPage = tabHost.newTabSpec("tab4");
		TextView newsLabel = (TextView) newsLayout.findViewById(R.id.indicator);
		newsLabel.setText(getString(R.string.interactive_tab_4));
		newPage.setIndicator(newsLayout).setContent(new DummyTabContent(getBaseContext()));
		
		tabHost.addTab(homePage);
		tabHost.addTab(forumPage);
		tabHost.addTab(microTopicPage);
		tabHost.addTab(newPage);
		tabHost.setCurrentTab(0);
	}
	
	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			try {
				FragmentManager fm = getSupportFragmentManager();
				newsTopicsFragment = (NewsTopicsFragment) fm.findFragmentByTag("tab1");
				forumFragment = (ForumFragment) fm.findFragmentByTag("tab2");
				microTopicFragment = (MicroTopicFragment) fm.findFragmentByTag("tab3");
				newsFragment = (NewsFragment) fm.findFragmentByTag("tab4");
				
				FragmentTransaction ft = fm.beginTransaction();
				
				// Every existing fragment is hidden first, so only the selected one is visible
				// after the commit.
				if (newsTopicsFragment != null) {
					ft.hide(newsTopicsFragment);
				}
				if (forumFragment != null) {
					ft.hide(forumFragment);
				}
				if (microTopicFragment != null) {
					ft.hide(microTopicFragment);
				}
				if (newsFragment != null) {
					ft.hide(newsFragment);
				}
				
				/* Check current tab and show respective Fragment */
				if (tabId.equalsIgnoreCase("tab1")) {
					if (newsTopicsFragment == null) {
						ft.add(R.id.realtabcontent, new NewsTopicsFragment(), "tab1");
					} else {
						ft.show(newsTopicsFragment);
					}
				} else if (tabId.equalsIgnoreCase("tab2")) {
					if (forumFragment == null) {
						ft.add(R.id.realtabcontent, new ForumFragment(), "tab2");
					} else {
						ft.show(forumFragment);
					}
				} else if (tabId.equalsIgnoreCase("tab3")) {
					if (microTopicFragment == null) {
						ft.add(R.id.realtabcontent, new MicroTopicFragment(), "tab3");
					} else {
						ft.show(microTopicFragment);
					}
				} else {
					if (newsFragment == null) {
						ft.add(R.id.realtabcontent, new NewsFragment(), "tab4");
					} else {
						ft.show(newsFragment);
					}
				}
				ft.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
}
