/*
 * Covers the news lists: the news tabs screen reached from the more tab, the interactive page's
 * news and topic tabs, and the news tabs screen opened offline. Articles or topics are added
 * before a screen opens, and paging goes through the footer. Each failure is followed by
 * server.reset, the rows being added again, and a retry. interactiveList switches the interactive
 * page's inner TabHost and waits for the fragment's view before returning its list.
 */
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.more.NewsInfoActivity;
import com.normenix.alabmed.activity.more.NewsTabsActivity;
import com.normenix.alabmed.model.News;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewsListsTest extends NewsTestBase {

	@Test
	public void newsTabsPageShowEmptyCategoriesAndOpenAnItem() {
		// Articles of type 1 are added and all of type 2 are removed, so tab 1 has two pages while
		// tabs 2 and 3 are expected to be empty.
		addArticles("1", 32);
		server.table("articles").removeIf(a -> "2".equals(((JSONObject) a).getString("type")));
		Activity more = tab("tab5");
		ListView entries = (ListView) more.findViewById(R.id.personal_list);
		String name = more.getString(R.string.more_list_news);
		// The news entry is found by its label rather than by a fixed row, so reordering that list
		// does not break the test.
		int row = 0;
		while (!name.equals(((Map<?, ?>) entries.getAdapter().getItem(row)).get("name"))) {
			row++;
		}
		shadowOf(entries).performItemClick(row);
		Activity tabs = open(started());
		ListView tab1 = list(tabs, R.id.news_tab1);
		waitFor("page 1", () -> rows(tab1) == 20);
		more(tab1);
		// Page 2 is not full, so the footer is removed.
		waitFor("page 2", () -> rows(tab1) == 35);
		assertEquals(0, tab1.getFooterViewsCount());

		ListView tab2 = list(tabs, R.id.news_tab2);
		ListView tab3 = list(tabs, R.id.news_tab3);
		// An empty tab gets a second header as its placeholder. Each list must have its own view,
		// because one view cannot sit in two lists.
		waitFor("the empty tabs", () -> tab2.getHeaderViewsCount() == 2 && tab3.getHeaderViewsCount() == 2);
		assertNotSame(header(tab2, 1), header(tab3, 1));
		shadowOf(tab2).performItemClick(1); // the placeholder opens nothing
		TabHost host = (TabHost) tabs.findViewById(R.id.tabhost);
		// The placeholder is only shown once its tab is current, so tab 3 is selected before the
		// isShown check.
		host.setCurrentTab(1);
		host.setCurrentTab(2);
		waitFor("the placeholder", () -> header(tab3, 1).findViewById(R.id.no_result_image).isShown());

		host.setCurrentTab(0);
		shadowOf(tab1).performItemClick(1);
		Activity info = open(started());
		// The item's body is loaded as data with a base URL, and the action bar's right button is
		// hidden on this screen.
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
		// Fragment views appear only after the tab transaction runs, hence the wait.
		waitFor("the news tab", () -> host.getSupportFragmentManager().findFragmentByTag("tab4") != null
				&& host.getSupportFragmentManager().findFragmentByTag("tab4").getView() != null);
		ListView list = list(host.getSupportFragmentManager().findFragmentByTag("tab4").getView(), R.id.news_list);
		waitFor("page 1", () -> rows(list) == 20);
		more(list);
		// 33 added articles give 35 rows, fewer than two full pages of 20, so the footer goes.
		waitFor("page 2", () -> rows(list) == 35);
		assertEquals(0, list.getFooterViewsCount());

		shadowOf(list).performItemClick(1);
		Intent detail = started();
		// Position 1 passes the article's objectId, which here is 601.
		assertEquals("601", detail.getStringExtra("objectId"));
		Activity info = open(detail);
		assertTrue(shadowOf((WebView) info.findViewById(R.id.web_container)).getLastLoadDataWithBaseURL().data
				.contains("<p>从清晨采血到深夜急诊，检验科全天运转。</p>"));
	}

	@Test
	public void newsTabsOpenedOfflineLoadOnAPullAndGiveFailedPagesBack() {
		addArticles("1", 42);
		// The screen is started offline, so nothing is shown until a pull.
		network(false);
		Activity tabs = start(NewsTabsActivity.class);
		network(true);
		PullToRefreshListView ptr = (PullToRefreshListView) tabs.findViewById(R.id.news_tab1);
		ListView tab1 = ptr.getRefreshableView();
		server.fail("news", 500);
		pull(ptr, true);
		// The failed pull shows the check-network toast.
		waitFor("the failed pull", () -> "加载失败, 请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		server.reset();
		addArticles("1", 42);
		pull(ptr, true); // taken only once the failed one has ended
		// With 42 articles, page 1 shows 20 rows.
		waitFor("page 1", () -> rows(tab1) == 20 && !refreshing(tab1));
		server.fail("news", 500);
		more(tab1);
		waitFor("the footer back", () -> footer(tab1).isClickable());
		server.reset();
		addArticles("1", 42);
		more(tab1);
		// After the earlier failed page gave the footer back, page 2 fills the list to 40.
		waitFor("page 2", () -> rows(tab1) == 40);
		shadowOf(tab1).performItemClick(1);
		assertEquals(NewsInfoActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void interactiveNewsFooterComesBackAndAnEmptyLastPageLeavesTheRows() {
		addArticles("0", 38); // 40 in all, so page 3 is empty
		ListView list = interactiveList("tab4", R.id.news_list);
		waitFor("page 1", () -> rows(list) == 20);
		network(false);
		more(list);
		// Offline, the footer is clickable again at once.
		assertTrue(footer(list).isClickable());
		network(true);
		server.fail("news", 500);
		more(list);
		waitFor("the footer back", () -> footer(list).isClickable());
		server.reset();
		addArticles("0", 38);
		more(list);
		waitFor("page 2", () -> rows(list) == 40);
		more(list);
		// The empty page 3 removes the footer but leaves the 40 rows, and no placeholder header is
		// added.
		waitFor("page 3", () -> list.getFooterViewsCount() == 0);
		assertEquals(1, list.getHeaderViewsCount());
		shadowOf(list).performItemClick(1);
		// Position 1 still opens the item at that position.
		assertEquals(((News) list.getItemAtPosition(1)).objectid, started().getStringExtra("objectId"));
	}

	@Test
	public void topicsFooterComesBackAfterAFailure() {
		addTopics();
		ListView list = interactiveList("tab1", R.id.topics_list);
		waitFor("page 1", () -> rows(list) == 20);
		network(false);
		more(list);
		assertTrue(footer(list).isClickable());
		network(true);
		server.fail("topic", 500);
		more(list);
		waitFor("the footer back", () -> footer(list).isClickable());
		server.reset();
		addTopics();
		more(list);
		// The retry after the 500 loads the 21st topic.
		waitFor("page 2", () -> rows(list) == 21);
	}

	private static void addTopics() {
		for (int i = 0; i < 19; i++) {
			server.table("topics").add(new JSONObject().fluentPut("id", "" + (310 + i)).fluentPut("title", "专题" + i)
					.fluentPut("opening", "").fluentPut("content", "").fluentPut("ending", "").fluentPut("image", "")
					.fluentPut("addtime", 1700000000 - i));
		}
	}

	/** The list of the interactive page's tab with the given tag. */
	private static ListView interactiveList(String tag, int id) {
		// tab4 of the main tabs is the interactive page, whose inner tabs hold the lists.
		FragmentActivity host = (FragmentActivity) tab("tab4");
		((TabHost) host.findViewById(R.id.tabhost)).setCurrentTabByTag(tag);
		waitFor("the tab", () -> host.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& host.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return list(host.getSupportFragmentManager().findFragmentByTag(tag).getView(), id);
	}
}
