/*
 * Walks the comment list of news item 101. The test pages by pulling up from the bottom, checks
 * the end-of-list toast, posts a comment that reloads the list, pulls down, and opens a
 * commenter's profile. The 23 added comments plus the item's existing two make 25, so page 1 shows
 * 20 and page 2 shows the other 5.
 */
package com.normenix.alabmed.activity.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.more.PersonalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewsCommentTest extends NewsTestBase {

	@Test
	public void commentsPageReloadPostAndOpenAProfile() {
		for (int i = 0; i < 23; i++) {
			server.table("comments").add(new JSONObject().fluentPut("cid", "c" + i).fluentPut("newsId", "101")
					.fluentPut("catid", "6").fluentPut("uid", "2").fluentPut("content", "评论" + i)
					.fluentPut("commentTime", String.valueOf(1716000000 - i)));
		}
		login("zhangsan", "123456");
		Activity info = NewsDetailTest.detail();
		info.findViewById(R.id.show_comment).performClick();
		Activity comments = open(started());
		PullToRefreshListView ptr = (PullToRefreshListView) comments.findViewById(R.id.news_comment_list);
		ListView list = ptr.getRefreshableView();
		waitFor("page 1", () -> rows(list) == 20);
		assertEquals(1, list.getFooterViewsCount());

		// The pull-up is done from the bottom as a user would do it, after scrolling there.
		toBottom(list);
		pull(ptr, false);
		waitFor("page 2", () -> rows(list) == 25);
		assertEquals(0, list.getFooterViewsCount());
		toBottom(list);
		// With all 25 shown, another pull-up loads nothing and shows the all-loaded toast.
		pull(ptr, false);
		assertEquals("已加载所有评论！", ShadowToast.getTextOfLatestToast());

		((EditText) comments.findViewById(R.id.comment)).setText("新的评论");
		comments.findViewById(R.id.submit_comment).performClick();
		// Posting reloads page 1, and the new comment is the newest, so it is in row 0.
		waitFor("the reload", () -> rows(list) == 20);
		assertEquals("新的评论", ((TextView) row(list, 0).findViewById(R.id.topic_reply_item_reply)).getText().toString());

		// The selection goes back to the top before the pull down.
		list.setSelection(0);
		pull(ptr, true);
		waitFor("the pull down", () -> rows(list) == 20 && !refreshing(list));

		// Row 1's avatar opens PersonalActivity with the commenter's uid under "uuid".
		row(list, 1).findViewById(R.id.topic_reply_item_image).performClick();
		Intent profile = started();
		assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", profile.getStringExtra("uuid"));
	}

	/** The user scrolls to the end of the list. */
	private static void toBottom(ListView list) {
		// setSelection takes effect on a later layout, so the wait checks that the last row is
		// really visible.
		list.setSelection(list.getCount() - 1);
		waitFor("the scroll", () -> list.getLastVisiblePosition() == list.getCount() - 1);
	}
}
