/*
 * Covers the interactive page's topic list, a topic's detail screen and its comment screen against
 * the ForumTestBase server. The tests check paging through the next-ten footer, pull to refresh,
 * posting a comment, and how failed pages and failed sends are handled. Rows are seeded into
 * server tables before the screens open, and each step waits on list rows because replies arrive
 * asynchronously.
 */
package com.normenix.alabmed.activity.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TopicsTest extends ForumTestBase {

	/** 19 more topics, 21 in all. */
	private static void addTopics() {
		// The added rows have ids 310 to 328 and addtime values that fall by one each.
		for (int i = 0; i < 19; i++) {
			server.table("topics").add(new JSONObject().fluentPut("id", "" + (310 + i)).fluentPut("title", "专题" + i)
					.fluentPut("opening", "").fluentPut("content", "").fluentPut("ending", "").fluentPut("image", "")
					.fluentPut("addtime", 1700000000 - i));
		}
	}

	@Test
	public void topicOpensAndTakesAComment() {
		addTopics();
		login("zhangsan", "123456");
		Activity page = tab("tab4");
		ListView topics = list(page, R.id.topics_list);
		// The first page holds 20 of the 21 topics, leaving one for the footer to fetch.
		waitFor("the topics", () -> rows(topics) == 20);
		ListAdapter before = topics.getAdapter();
		pull((PullToRefreshListView) page.findViewById(R.id.topics_list), true);
		// The pull must bring a new adapter that still shows a first page of 20, rather than
		// adding to the old rows.
		waitFor("the pull", () -> topics.getAdapter() != before && rows(topics) == 20);
		// The adapter's last position returns the footer view itself, so its next-ten text is the
		// view clicked to load page two.
		topics.getAdapter().getView(topics.getAdapter().getCount() - 1, null, topics).findViewById(R.id.tv_next_ten).performClick();
		waitFor("the last topic", () -> rows(topics) == 21);
		// With all 21 shown there is no next page, and the footer is gone.
		assertEquals(0, topics.getFooterViewsCount());
		// Position 1 opens the topic whose detail title is asserted. The action bar's right button
		// then opens its comments.
		shadowOf(topics).performItemClick(1);
		Activity detail = open(started());
		assertEquals("专题：检验标本的正确采集", ((TextView) detail.findViewById(R.id.topic_detail_title)).getText().toString());
		detail.findViewById(R.id.actionbar_right_btn).performClick();
		Activity comments = open(started());
		ListView said = list(comments, R.id.comment_list);
		waitFor("the comments", () -> rows(said) == 1);
		comments.findViewById(R.id.comment_inputbox).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.reply_content)).setText("受益匪浅");
		input.findViewById(R.id.reply_send).performClick();
		// The stored comment is checked in the server table first, and the list is then expected
		// to reload to two rows.
		waitFor("the comment to be stored", () -> "受益匪浅".equals(last("replies").getString("content")));
		waitFor("the comment to show", () -> rows(said) == 2);
	}

	private static TextView more(ListView list) {
		return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_next_ten);
	}

	@Test
	public void topicsPageAgainAfterFailedMore() {
		addTopics();
		Activity page = tab("tab4");
		ListView topics = list(page, R.id.topics_list);
		waitFor("the topics", () -> rows(topics) == 20);
		// The footer is captured before the pull, and the same view must keep paging after the
		// adapter is replaced.
		TextView more = more(topics);
		// The offline click is not waited on. The pull after it must still reload the list to 20
		// rows.
		network(false);
		more.performClick();
		network(true);
		ListAdapter before = topics.getAdapter();
		pull((PullToRefreshListView) page.findViewById(R.id.topics_list), true);
		waitFor("the pull", () -> topics.getAdapter() != before);
		assertEquals(20, rows(topics));
		// A 500 on the next page gives the footer back, clickable and reading loading_more.
		server.fail("topic", 500);
		more.performClick();
		waitFor("the footer back", () -> more.isClickable());
		assertEquals(page.getString(R.string.loading_more), more.getText().toString());
	}

	@Test
	public void commentFailuresKeepTheFooterAndTheComment() {
		// Twenty comments of object type 1 on object 301 fill the first page, so there is a footer
		// to click.
		for (int i = 0; i < 20; i++) {
			server.table("replies").add(new JSONObject().fluentPut("rid", "" + (700 + i)).fluentPut("objectType", "1").fluentPut("id", "301")
					.fluentPut("uid", "2").fluentPut("content", "评论" + i).fluentPut("addtime", 1600000000 - i));
		}
		login("zhangsan", "123456");
		Activity comments = start(CommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("objectId", "301"));
		ListView said = list(comments, R.id.comment_list);
		waitFor("the comments", () -> rows(said) == 20);
		// Both failures are set before any click. The next page gets a 500, and the comment send
		// gets a 200 error reply, which the send further down uses.
		server.fail("replyList", 500);
		server.fail("reply", 200);
		TextView more = more(said);
		more.performClick();
		waitFor("the footer back", () -> more.isClickable());
		assertEquals(comments.getString(R.string.loading_more), more.getText().toString());

		comments.findViewById(R.id.comment_inputbox).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.reply_content)).setText("受益匪浅");
		// The failed send keeps the dialog open with the typed text still in it.
		input.findViewById(R.id.reply_send).performClick();
		waitFor("the failure", () -> comments.getString(R.string.send_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(input.isShowing());
		assertEquals("受益匪浅", ((EditText) input.findViewById(R.id.reply_content)).getText().toString());
	}
}
