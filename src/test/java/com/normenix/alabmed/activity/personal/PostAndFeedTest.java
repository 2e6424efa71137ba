/*
 * Tests that detail screens opened from a profile page their replies. The first page shows 20
 * rows, and a tap on the footer loads the rest, up to 35 with no footer left. Feed details read
 * the feedReplies table and post details read the replies table. failsFirst opens a detail whose
 * item the server lacks, checks that a reply can still be started, and then adds the item and
 * pulls to refresh so its header appears.
 */
package com.normenix.alabmed.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.interactive.PostSmInfoActivity;
import com.normenix.alabmed.activity.interactive.PostSmInfoActivity2;
import com.normenix.alabmed.activity.more.PostInfoActivity;
import com.normenix.alabmed.activity.more.SmInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PostAndFeedTest extends PersonalTestBase {

	/** Opens the row of the profile's tab, then pages through the 35 replies the detail shows. */
	static void pageThroughReplies(int tab, String rowText, String tid) {
		// Tab 1 holds feeds and tab 0 holds posts, and the row's tid extra must match the seeded
		// item.
		ListView items = tabList(ownProfile(), tab);
		shadowOf(items).performItemClick(row(items, rowText));
		Intent intent = started();
		assertEquals(tid, intent.getStringExtra("tid"));
		Activity detail = open(intent);
		ListView replies = list(detail, R.id.sm_info_list);
		waitFor("page 1", () -> NoticeTabsActivityTest.rows(replies) == 20);
		// Reply 35 must already be on the first page of 20.
		assertTrue(shown(replies).contains("回复35"));
		((TextView) replies.getAdapter().getView(replies.getCount() - 1, null, replies).findViewById(R.id.tv_next_ten))
				.performClick();
		waitFor("the last page", () -> NoticeTabsActivityTest.rows(replies) == 35);
		// Once all 35 rows are shown, the load-more footer is removed.
		assertEquals(0, replies.getFooterViewsCount());
	}

	@Test
	public void feedItemFromAProfilePagesItsReplies() {
		for (int i = 1; i <= 35; i++) {
			// 35 replies to feed 502, with rids 2 to 36 and later datelines for higher numbers.
			server.table("feedReplies").add(new JSONObject().fluentPut("rid", "" + (i + 1)).fluentPut("tid", "502")
					.fluentPut("authorid", "2").fluentPut("content", "回复" + i).fluentPut("dateline", "" + (1715600000 + i)));
		}
		pageThroughReplies(1, "随访了一位糖尿病患者", "502");
	}

	@Test
	public void postFromAProfilePagesItsReplies() {
		for (int i = 1; i <= 35; i++) {
			// 35 replies to post 203 in board 11, with rids 5 to 39.
			server.table("replies").add(new JSONObject().fluentPut("rid", "" + (i + 4)).fluentPut("objectType", "2")
					.fluentPut("id", "203").fluentPut("bid", "11").fluentPut("uid", "3").fluentPut("content", "回复" + i)
					.fluentPut("addtime", 1715200000 + i));
		}
		pageThroughReplies(0, "生化分析仪日常维护经验", "203");
	}

	@Test
	public void detailThatFailsFirstTakesAReplyAndItsHeaderLater() {
		login("zhangsan", "123456");
		// Runs for both detail kinds, each with its reply screen class and the table its item is
		// later added to.
		failsFirst(SmInfoActivity.class, PostSmInfoActivity.class, "feeds", new JSONObject().fluentPut("tid", "599")
				.fluentPut("uid", "2").fluentPut("content", "<p>补记</p>").fluentPut("dateline", "1715700000"));
		failsFirst(PostInfoActivity.class, PostSmInfoActivity2.class, "posts", new JSONObject().fluentPut("id", "599")
				.fluentPut("bid", "11").fluentPut("uid", "2").fluentPut("content", "<p>补记</p>").fluentPut("addtime", 1715700000));
	}

	/** Opens the detail of item 599 before the stand-in has it, replies, then pulls once it is there. */
	private static void failsFirst(Class<? extends Activity> detailClass, Class<?> replyClass, String table, JSONObject item) {
		// Counts the toasts first, so the wait sees only the new toast from the failed load.
		int toasts = ShadowToast.shownToastCount();
		Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), detailClass).putExtra("tid", "599"));
		ListView replies = list(detail, R.id.sm_info_list);
		waitFor("the failed load", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals(1, replies.getHeaderViewsCount()); // the pull row alone
		detail.findViewById(R.id.actionbar_right_btn).performClick();
		Intent reply = started();
		assertEquals(replyClass.getName(), reply.getComponent().getClassName());
		assertEquals("599", reply.getStringExtra("tid"));
		// The item is added only after the failure, so only the pull can find it.
		server.table(table).add(item);
		pull((PullToRefreshListView) detail.findViewById(R.id.sm_info_list), true);
		// A second header, the item itself, follows the pull row once the refresh succeeds.
		waitFor("the header", () -> replies.getHeaderViewsCount() == 2);
		// Position 1 is the item's header, just below the pull row.
		assertTrue(texts(replies.getAdapter().getView(1, null, replies)).contains("补记"));
	}
}
