/*
 * Exercises the home news feed from NewsTestBase.home(). The tests cover row layouts for photo and
 * micro-topic items, paging, pull to refresh, the offline cache, refused and failed replies, and
 * the channel menu that swaps the feed. The seeded feed shows 10 rows on page 1 and 12 after page
 * 2, and the paging checks rely on these counts. pickChannel hands the menu's result back by hand,
 * so the feed reacts as it would after a real pick.
 */
package com.normenix.alabmed.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.more.NewsInfoActivity;
import com.normenix.alabmed.model.NewsHomePush;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeFeedTest extends NewsTestBase {

	@Test
	public void feedPagesRefreshesAndOpensAnItem() {
		Activity home = home();
		PullToRefreshListView ptr = (PullToRefreshListView) home.findViewById(R.id.home_push_list);
		ListView list = ptr.getRefreshableView();
		// newest first: 101, 102, 103, 104 (three photos), 105 (micro-topic)
		assertNotNull(row(list, 3).findViewById(R.id.home_push_item_image_3));
		assertEquals("微话题: 耐药菌的实验室监测",
				((TextView) row(list, 4).findViewById(R.id.home_push_item_title)).getText().toString());
		assertEquals("规程对标本采集和结果审核提出了新要求。",
				((TextView) row(list, 0).findViewById(R.id.home_push_item_description)).getText().toString());

		// Page 2 adds the last two items, 12 in all, and the footer goes because nothing is left.
		more(list);
		waitFor("page 2", () -> rows(list) == 12);
		assertEquals(0, list.getFooterViewsCount());

		// The pull reloads page 1 only, so the rows drop back to 10 and the footer returns.
		pull(ptr, true);
		waitFor("the refresh", () -> rows(list) == 10 && !refreshing(list));
		assertEquals(1, list.getFooterViewsCount());

		// List positions here are one past the row indexes: NewsDetailTest.detail clicks position
		// 1 for item 101, so position 2 opens 102. The item is passed as a NewsHomePush under
		// "news".
		shadowOf(list).performItemClick(2);
		Intent detail = started();
		assertEquals(NewsInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", ((NewsHomePush) detail.getSerializableExtra("news")).getId());
	}

	@Test
	public void offlineShowsTheLastListCached() {
		Activity home = home();
		ListView live = list(home, R.id.home_push_list);
		pickChannel(home, 1); // another channel's reply leaves the home feed's cache as it was
		waitFor("channel 1", () -> rows(live) == 2 && !refreshing(live));
		// With the network off, opening tab1 again must show the cached home feed's 10 rows and
		// its first title, not channel 1's two rows.
		network(false);
		ListView list = list(tab("tab1"), R.id.home_push_list);
		assertEquals(10, rows(list));
		assertEquals("新版临床检验操作规程发布",
				((TextView) row(list, 0).findViewById(R.id.home_push_item_title)).getText().toString());
	}

	@Test
	public void refusedReplyShowsItsMessageAndKeepsTheList() {
		login("wangwu", "abc123");
		Activity home = home();
		// The logged-in user, uid 3, is removed from the server. The pull is then refused with the
		// server's message, and the 10 rows stay.
		server.table("users").removeIf(u -> "3".equals(((JSONObject) u).getString("uid")));
		pull((PullToRefreshListView) home.findViewById(R.id.home_push_list), true);
		waitFor("the refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, rows(list(home, R.id.home_push_list)));
	}

	@Test
	public void failedPageGivesTheFooterBackAndIsAskedForAgain() {
		Activity home = home();
		PullToRefreshListView ptr = (PullToRefreshListView) home.findViewById(R.id.home_push_list);
		ListView list = ptr.getRefreshableView();
		for (int status : new int[] { 500, 200 }) { // a failed request, then an error reply
			server.fail("newhomepush", status);
			more(list);
			// In both cases the footer comes back clickable with loading_more.
			waitFor("the footer back", () -> footer(list).isClickable());
			assertEquals(home.getString(R.string.loading_more), footer(list).getText().toString());
			server.reset();
			if (status == 500) {
				// After the 500 case, a pull checks that the list still reloads to its 10-row
				// first page before the next failure is set.
				pull(ptr, true);
				waitFor("the refresh", () -> !refreshing(list));
				assertEquals(10, rows(list));
			}
		}
		// With the server reset, the footer finally loads page 2.
		more(list);
		waitFor("page 2", () -> rows(list) == 12);
	}

	@Test
	public void channelMenuReloadsAndRetitlesOnlyForAnotherChannel() {
		Activity home = home();
		ListView list = list(home, R.id.home_push_list);
		Intent toMenu = pickChannel(home, 1);
		waitFor("channel 1", () -> rows(list) == 2 && !refreshing(list));
		TextView title = (TextView) home.findViewById(R.id.home_title);
		assertEquals("检验", title.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_logo_title).getVisibility());
		assertNotNull(toMenu);

		// Picking the channel already shown changes nothing, so no refresh starts.
		pickChannel(home, 1);
		assertFalse(refreshing(list));

		// Picking another channel starts a refresh at once, and for channel 0 it also brings the
		// logo title back.
		pickChannel(home, 0);
		assertTrue(refreshing(list));
		waitFor("the home feed", () -> rows(list) == 10 && !refreshing(list));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_logo_title).getVisibility());
		assertEquals(View.GONE, title.getVisibility());
	}

	/** Opens the channel menu from the header, picks row i, and hands its result back. */
	private static Intent pickChannel(Activity home, int i) {
		home.findViewById(R.id.menu_toggle).performClick();
		// The toggle starts the menu, and the started intent is opened as the menu activity.
		Intent toMenu = started();
		Activity menu = open(toMenu);
		shadowOf((ListView) menu.findViewById(R.id.menu_list)).performItemClick(i);
		assertTrue(menu.isFinishing());
		// Robolectric does not route a finished activity's result by itself. So the result is
		// delivered to home with receiveResult, using the menu's result code and intent.
		shadowOf(home).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		return toMenu;
	}
}
