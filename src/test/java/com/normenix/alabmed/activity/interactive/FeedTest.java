/*
 * Drives the feed screen end to end through Robolectric against the shared `server` tables. The
 * first test posts a feed item with a picture, reloads the list, opens that item and replies with
 * a face. The second test walks the "more" footer through an offline tap, a good page and a
 * refused page, then pulls to refresh. Each step waits on the list's row count or on a screen
 * finishing, because the loads end asynchronously.
 */
package com.normenix.alabmed.activity.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.guide.GuideCategoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class FeedTest extends ForumTestBase {

	@Test
	public void feedTakesAPostAndAReply() throws Exception {
		// The user is logged in before the feed is built, so the post and reply screens open
		// without a login prompt.
		login("zhangsan", "123456");
		ActivityController<GuideCategoryActivity> c = Robolectric.buildActivity(GuideCategoryActivity.class).setup();
		Activity feed = c.get();
		ListView items = list(feed, R.id.guide_list);
		// Three rows are what the seed data gives the feed; `rows` leaves out the header and
		// footer rows.
		waitFor("the feed", () -> rows(items) == 3);
		feed.findViewById(R.id.user_right_btn).performClick();
		Activity post = open(shadowOf(feed).getNextStartedActivity());
		((EditText) post.findViewById(R.id.forum_content)).setText("今天值夜班");
		// The gallery tap starts the `ACTION_GET_CONTENT` request that `pickPicture` then answers,
		// so it must come first.
		post.findViewById(R.id.forum_gallery).performClick();
		pickPicture(post);
		post.findViewById(R.id.forum_post).performClick();
		waitFor("the feed post", post::isFinishing);
		// The stored content is the typed text, then `<br/>`, then an `img` tag; the picture's
		// path is not fixed, so the regex accepts any `src`.
		assertTrue(last("feeds").getString("content"), last("feeds").getString("content").matches("今天值夜班<br/><img src=\".*\"/>"));
		// Pausing and resuming the controller is what makes the feed load again and show the new
		// item.
		c.pause().resume();
		waitFor("the new feed item", () -> rows(items) == 4);
		// Position 1 is the first row after the list's header, where the new item lands as the
		// newest.
		assertTrue(((TextView) items.getAdapter().getView(1, null, items).findViewById(R.id.guides_list_item_desc))
				.getText().toString().contains("今天值夜班"));

		shadowOf(items).performItemClick(1);
		Activity item = open(shadowOf(feed).getNextStartedActivity());
		// The item screen fills its header asynchronously, so the test waits for that view before
		// tapping.
		waitFor("the feed item", () -> item.findViewById(R.id.sminfo_header_content) != null);
		item.findViewById(R.id.actionbar_right_btn).performClick();
		Activity reply = open(shadowOf(item).getNextStartedActivity());
		((EditText) reply.findViewById(R.id.sminfo_content)).setText("辛苦");
		reply.findViewById(R.id.sminfo_expression).performClick();
		GridView faces = (GridView) reply.findViewById(R.id.expression_gridview1);
		// Face 1 of the grid is the one whose code, `[baiyan]`, the reply content must end with.
		faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 1);
		reply.findViewById(R.id.sminfo_post).performClick();
		waitFor("the feed reply", reply::isFinishing);
		// Equal `tid` values show the reply was filed under the feed item just posted, not under a
		// seed item.
		assertEquals(last("feeds").getString("tid"), last("feedReplies").getString("tid"));
		assertEquals("辛苦[baiyan]", last("feedReplies").getString("content"));
	}

	@Test
	public void feedMoreRecoversFromFailedPages() {
		// 45 added rows plus the 3 seed rows make 48, which come as pages of 20, 20 and 8.
		addFeeds();
		Activity feed = Robolectric.buildActivity(GuideCategoryActivity.class).setup().get();
		ListView items = list(feed, R.id.guide_list);
		waitFor("the first page", () -> rows(items) == 20);
		// The last adapter position is the footer, so this is its live "more" label.
		TextView more = (TextView) items.getAdapter().getView(items.getCount() - 1, null, items).findViewById(R.id.tv_next_ten);

		// offline, the footer can be tapped again, and then brings the page it could not
		network(false);
		more.performClick();
		assertEquals(feed.getString(R.string.loading_more), more.getText().toString());
		assertTrue(more.isClickable());
		network(true);
		more.performClick();
		waitFor("the second page", () -> rows(items) == 40);

		// a reply the app rejects leaves the next pull to replace the rows, not to add to them
		server.fail("followuser", 200);
		more.performClick();
		// After the refused third page the footer is removed entirely.
		waitFor("the footer to go", () -> items.getFooterViewsCount() == 0);
		server.reset();
		// The 45 rows are added again after `reset`, so a full first page and a footer can come
		// back.
		addFeeds();
		pull((PullToRefreshListView) feed.findViewById(R.id.guide_list), true);
		waitFor("the first page again", () -> items.getFooterViewsCount() == 1);
		// Exactly 20, not 40 or more, shows the pull replaced the rows instead of appending to
		// them.
		assertEquals(20, rows(items));
	}

	/** 45 more feed items, 48 in all: three pages. */
	private static void addFeeds() {
		for (int i = 0; i < 45; i++) {
			server.table("feeds").add(new JSONObject().fluentPut("tid", "" + (600 + i)).fluentPut("uid", "2")
					.fluentPut("content", "动态" + i).fluentPut("dateline", "" + (1715000000 - i))
					.fluentPut("note", "动态" + i).fluentPut("type", "1"));
		}
	}
}
