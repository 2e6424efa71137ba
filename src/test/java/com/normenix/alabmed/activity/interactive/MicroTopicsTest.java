/*
 * Drives the interactive page's micro-topic tab and the topic discussion screen against the server
 * from ForumTestBase, covering paging, replying, replies that arrive late and the handling of
 * failures. Each test seeds or breaks server tables first, then clicks real views and waits on
 * list rows, because replies come in asynchronously. server.fail is set just before the step it
 * breaks, and server.reset comes before the retry, with the seeded rows added again. The more
 * helper reaches the list's next-ten footer, so paging is driven the way a user drives it.
 */
package com.normenix.alabmed.activity.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MicroTopicsTest extends ForumTestBase {

	@Test
	public void microTopicTakesAReply() {
		login("zhangsan", "123456");
		// tab4 of the main tabs hosts the interactive page, and its own TabHost switches to the
		// micro-topic fragment tagged tab3. The fragment's view exists only once its transaction
		// has run, so the test waits before looking up the list.
		FragmentActivity page = (FragmentActivity) tab("tab4");
		((TabHost) page.findViewById(R.id.tabhost)).setCurrentTabByTag("tab3");
		waitFor("the micro-topic tab", () -> page.getSupportFragmentManager().findFragmentByTag("tab3") != null
				&& page.getSupportFragmentManager().findFragmentByTag("tab3").getView() != null);
		ListView topics = ((PullToRefreshListView) page.getSupportFragmentManager().findFragmentByTag("tab3").getView()
				.findViewById(R.id.topics_list)).getRefreshableView();
		waitFor("the micro-topics", () -> rows(topics) == 2);
		// Position 1 is clicked and the started intent is opened as the topic screen, where one
		// seeded reply is expected.
		shadowOf(topics).performItemClick(1);
		Activity topic = open(started());
		ListView replies = list(topic, R.id.topic_reply_list);
		waitFor("the replies", () -> rows(replies) == 1);

		topic.findViewById(R.id.topic_reply_inputbox).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		// An empty send must not post anything, and only the send_fail_notice toast is expected.
		// Once text is typed, the reply is sent and the list grows from one row to two.
		box.findViewById(R.id.reply_send).performClick();
		assertEquals(topic.getString(R.string.send_fail_notice), ShadowToast.getTextOfLatestToast());
		((EditText) box.findViewById(R.id.reply_content)).setText("抽血后及时离心");
		box.findViewById(R.id.reply_send).performClick();
		waitFor("the reply in the list", () -> rows(replies) == 2);
		assertEquals(topic.getString(R.string.reply_success), ShadowToast.getTextOfLatestToast());
	}

	/** 19 more micro-topics, 21 in all. */
	private static void addTopics() {
		for (int i = 0; i < 19; i++) {
			server.table("microTopics").add(new JSONObject().fluentPut("wid", "" + (500 + i)).fluentPut("title", "话题" + i)
					.fluentPut("content", "").fluentPut("introduce", "").fluentPut("image", "").fluentPut("addtime", 1600000000 - i));
		}
	}

	/** The discussion of micro-topic 401, opened as its list row opens it. */
	private static Activity discussion() {
		// The title extra also sets the reply limit checked in replyCounterHoldsTheLimit, where
		// the length of the title wrapped in # signs is subtracted from 140.
		return start(TopicReplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopicReplyActivity.class)
				.putExtra("title", "你遇到过的溶血标本").putExtra("objectId", "401").putExtra("content", "<p>说说</p>"));
	}

	private static TextView more(ListView list) {
		// The last adapter position is the footer. A HeaderViewListAdapter returns footer views
		// themselves from getView, so the TextView found here is the one attached to the list, and
		// clicking it pages the list.
		return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_next_ten);
	}

	@Test
	public void microTopicsPageAgainAfterFailedMore() {
		addTopics();
		FragmentActivity page = (FragmentActivity) tab("tab4");
		((TabHost) page.findViewById(R.id.tabhost)).setCurrentTabByTag("tab3");
		waitFor("the micro-topic tab", () -> page.getSupportFragmentManager().findFragmentByTag("tab3") != null
				&& page.getSupportFragmentManager().findFragmentByTag("tab3").getView() != null);
		PullToRefreshListView pull = (PullToRefreshListView) page.getSupportFragmentManager().findFragmentByTag("tab3").getView()
				.findViewById(R.id.topics_list);
		ListView topics = pull.getRefreshableView();
		waitFor("the first page", () -> rows(topics) == 20);
		// The footer view is captured once and used again after the pull replaces the adapter, so
		// the later clicks also check that the same footer keeps working.
		TextView more = more(topics);

		network(false);
		// The offline click is not waited on. The pull after it must still load a fresh adapter of
		// 20 rows, so a click made offline must not leave the list stuck.
		more.performClick();
		network(true);
		ListAdapter before = topics.getAdapter();
		pull(pull, true);
		// Comparing the adapter objects detects the pull's reload even though the row count stays
		// at 20.
		waitFor("the pull", () -> topics.getAdapter() != before);
		assertEquals(20, rows(topics));

		// A 500 on the next page must give the footer back: clickable again and showing
		// loading_more, ready for another try.
		server.fail("microTopic", 500);
		more.performClick();
		waitFor("the footer back", () -> more.isClickable());
		assertEquals(page.getString(R.string.loading_more), more.getText().toString());
		// After the reset the 19 topics are added again, so the retry finds 21. With the last row
		// shown there is nothing left to page, so the footer is removed.
		server.reset();
		addTopics();
		more.performClick();
		waitFor("the last topic", () -> rows(topics) == 21);
		assertEquals(0, topics.getFooterViewsCount());
	}

	@Test
	public void leavingBeforeTheTopicListsArrive() {
		// nothing runs the main looper until the screen is gone, so both lists' replies come after
		ActivityController<InteractiveActivity> page = Robolectric.buildActivity(InteractiveActivity.class).create().start();
		((TabHost) page.get().findViewById(R.id.tabhost)).setCurrentTabByTag("tab4"); // the news list, too
		((TabHost) page.get().findViewById(R.id.tabhost)).setCurrentTabByTag("tab3");
		// executePendingTransactions makes both tab fragments build their views now, because the
		// main looper is not run to do it.
		page.get().getSupportFragmentManager().executePendingTransactions();
		ListView topics = ((PullToRefreshListView) page.get().getSupportFragmentManager().findFragmentByTag("tab3").getView()
				.findViewById(R.id.topics_list)).getRefreshableView();
		ListView tab1 = ((PullToRefreshListView) page.get().getSupportFragmentManager().findFragmentByTag("tab1").getView()
				.findViewById(R.id.topics_list)).getRefreshableView();
		// The screen is stopped and destroyed while both list requests are still pending. Their
		// replies are then expected to fill the detached lists with two rows each.
		page.stop().destroy();
		waitFor("the late lists", () -> rows(topics) == 2 && rows(tab1) == 2);
		settle();
	}

	@Test
	public void discussionRecoversFromFailuresAndKeepsTheReply() {
		login("zhangsan", "123456");
		// The reply list request fails on the first open, so the screen shows the load-failure
		// toast and no rows. The reset and the pull below must recover from this.
		server.fail("replyList", 500);
		Activity topic = discussion();
		waitFor("the failure", () -> "加载失败, 请重试".equals(ShadowToast.getTextOfLatestToast()));
		server.reset();
		// Twenty replies of object type 3 on topic 401 fill the first page of 20, so the footer
		// stays for the failing next-page request.
		for (int i = 0; i < 20; i++) {
			server.table("replies").add(new JSONObject().fluentPut("rid", "" + (600 + i)).fluentPut("objectType", "3").fluentPut("id", "401")
					.fluentPut("uid", "2").fluentPut("content", "回复" + i).fluentPut("addtime", 1600000000 - i));
		}
		PullToRefreshListView pull = (PullToRefreshListView) topic.findViewById(R.id.topic_reply_list);
		ListView replies = pull.getRefreshableView();
		pull(pull, true);
		waitFor("the first page", () -> rows(replies) == 20);

		server.fail("replyList", 500);
		TextView more = more(replies);
		// The failed next page must leave the footer clickable, with its loading_more text.
		more.performClick();
		waitFor("the footer back", () -> more.isClickable());
		assertEquals(topic.getString(R.string.loading_more), more.getText().toString());

		server.fail("reply", 500);
		topic.findViewById(R.id.topic_reply_inputbox).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.reply_content)).setText("抽血后及时离心");
		// A failed send keeps the dialog open with the typed text, so the reply can be sent again
		// without retyping it.
		box.findViewById(R.id.reply_send).performClick();
		waitFor("the failure", () -> topic.getString(R.string.send_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(box.isShowing());
		assertEquals("抽血后及时离心", ((EditText) box.findViewById(R.id.reply_content)).getText().toString());

		// The wrapped adapter is used so that index 0 is the first reply and not a header. Tapping
		// its avatar opens an alert, and the alert's negative button leads to a message box whose
		// send is made to fail.
		server.fail("sendNotice", 500);
		((HeaderViewListAdapter) replies.getAdapter()).getWrappedAdapter().getView(0, null, replies)
				.findViewById(R.id.topic_reply_item_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The message dialog is shown through the main looper, so the looper is idled before the
		// latest dialog is taken.
		ShadowLooper.idleMainLooper();
		Dialog message = ShadowDialog.getLatestDialog();
		((EditText) message.findViewById(R.id.reply_content)).setText("请教");
		message.findViewById(R.id.reply_send).performClick();
		waitFor("the message failure", () -> "发送失败, 请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void replyCounterHoldsTheLimit() {
		login("zhangsan", "123456");
		discussion().findViewById(R.id.topic_reply_inputbox).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		EditText input = (EditText) box.findViewById(R.id.reply_content);
		TextView counter = (TextView) box.findViewById(R.id.words_count);
		// The room left for typing is 140 minus the length of the title wrapped in # signs. This
		// title has nine characters plus two # signs, so room is 140 - 11 = 129.
		int room = 140 - "#你遇到过的溶血标本#".length();
		// This builds room - 1 copies of one character by replacing the NULs of a fresh char
		// array. The ten single appends after it then try to go past the limit.
		input.append(new String(new char[room - 1]).replace('\0', '字'));
		for (int i = 0; i < 10; i++) {
			input.append("字");
		}
		// Only the first of the ten appends fits, so the length stops at 129 and the counter,
		// which shows the room left, reads 0.
		assertEquals(room, input.length());
		assertEquals("0", counter.getText().toString());
		// Deleting the last five characters brings the counter back to 5. Refilling then stops
		// again at 129 with 0 left.
		input.getText().delete(room - 5, room);
		assertEquals("5", counter.getText().toString());
		for (int i = 0; i < 10; i++) {
			input.append("字");
		}
		assertEquals(room, input.length());
		assertEquals("0", counter.getText().toString());
	}
}
