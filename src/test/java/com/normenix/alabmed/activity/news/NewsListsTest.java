package com.normenix.alabmed.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.normenix.alabmed.R;

import java.util.Map;

import org.junit.Test;

public class NewsListsTest extends NewsTestBase {

	@Test
	public void newsTabsPageShowEmptyCategoriesAndOpenAnItem() {
		addArticles("1", 32);
		server.table("articles").removeIf(a -> "2".equals(((JSONObject) a).getString("type")));
		Activity more = tab("tab5");
		ListView entries = (ListView) more.findViewById(R.id.personal_list);
		String name = more.getString(R.string.more_list_news);
		int row = 0;
		while (!name.equals(((Map<?, ?>) entries.getAdapter().getItem(row)).get("name"))) {
			row++;
		}
		shadowOf(entries).performItemClick(row);
		Activity tabs = open(started());
		ListView tab1 = list(tabs, R.id.news_tab1);
		waitFor("page 1", () -> rows(tab1) == 20);
		more(tab1);
		waitFor("page 2", () -> rows(tab1) == 35);
		assertEquals(0, tab1.getFooterViewsCount());

		ListView tab2 = list(tabs, R.id.news_tab2);
		ListView tab3 = list(tabs, R.id.news_tab3);
		waitFor("the empty tabs", () -> tab2.getHeaderViewsCount() == 2 && tab3.getHeaderViewsCount() == 2);
		assertNotSame(header(tab2, 1), header(tab3, 1));
		TabHost host = (TabHost) tabs.findViewById(R.id.tabhost);
		host.setCurrentTab(1);
		host.setCurrentTab(2);
		waitFor("the placeholder", () -> header(tab3, 1).findViewById(R.id.no_result_image).isShown());

		host.setCurrentTab(0);
		shadowOf(tab1).performItemClick(1);
		Activity info = open(started());
		assertTrue(shadowOf((WebView) info.findViewById(R.id.web_container)).getLastLoadDataWithBaseURL().data
				.contains("<p>更多项目纳入互认范围。</p>"));
		assertEquals(View.INVISIBLE, info.findViewById(R.id.actionbar_right_btn).getVisibility());
	}

	@Test
	public void interactiveNewsTabPagesAndOpensAnItem() {
		addArticles("0", 33);
		Activity interactive = tab("tab4");
		((TabHost) interactive.findViewById(R.id.tabhost)).setCurrentTabByTag("tab4");
		FragmentActivity host = (FragmentActivity) interactive;
		waitFor("the news tab", () -> host.getSupportFragmentManager().findFragmentByTag("tab4") != null
				&& host.getSupportFragmentManager().findFragmentByTag("tab4").getView() != null);
		ListView list = list(host.getSupportFragmentManager().findFragmentByTag("tab4").getView(), R.id.news_list);
		waitFor("page 1", () -> rows(list) == 20);
		more(list);
		waitFor("page 2", () -> rows(list) == 35);
		assertEquals(0, list.getFooterViewsCount());

		shadowOf(list).performItemClick(1);
		Intent detail = started();
		assertEquals("601", detail.getStringExtra("objectId"));
		Activity info = open(detail);
		assertTrue(shadowOf((WebView) info.findViewById(R.id.web_container)).getLastLoadDataWithBaseURL().data
				.contains("<p>从清晨采血到深夜急诊，检验科全天运转。</p>"));
	}
}
