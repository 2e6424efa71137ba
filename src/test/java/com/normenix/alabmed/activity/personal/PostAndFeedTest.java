package com.normenix.alabmed.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.normenix.alabmed.R;

import org.junit.Test;

public class PostAndFeedTest extends PersonalTestBase {

	/** Opens the row of the profile's tab, then pages through the 35 replies the detail shows. */
	static void pageThroughReplies(int tab, String rowText, String tid) {
		ListView items = tabList(ownProfile(), tab);
		shadowOf(items).performItemClick(row(items, rowText));
		Intent intent = started();
		assertEquals(tid, intent.getStringExtra("tid"));
		Activity detail = open(intent);
		ListView replies = list(detail, R.id.sm_info_list);
		waitFor("page 1", () -> NoticeTabsActivityTest.rows(replies) == 20);
		assertTrue(shown(replies).contains("回复35"));
		((TextView) replies.getAdapter().getView(replies.getCount() - 1, null, replies).findViewById(R.id.tv_next_ten))
				.performClick();
		waitFor("the last page", () -> NoticeTabsActivityTest.rows(replies) == 35);
		assertEquals(0, replies.getFooterViewsCount());
	}

	@Test
	public void feedItemFromAProfilePagesItsReplies() {
		for (int i = 1; i <= 35; i++) {
			server.table("feedReplies").add(new JSONObject().fluentPut("rid", "" + (i + 1)).fluentPut("tid", "502")
					.fluentPut("authorid", "2").fluentPut("content", "回复" + i).fluentPut("dateline", "" + (1715600000 + i)));
		}
		pageThroughReplies(1, "随访了一位糖尿病患者", "502");
	}

	@Test
	public void postFromAProfilePagesItsReplies() {
		for (int i = 1; i <= 35; i++) {
			server.table("replies").add(new JSONObject().fluentPut("rid", "" + (i + 4)).fluentPut("objectType", "2")
					.fluentPut("id", "203").fluentPut("bid", "11").fluentPut("uid", "3").fluentPut("content", "回复" + i)
					.fluentPut("addtime", 1715200000 + i));
		}
		pageThroughReplies(0, "生化分析仪日常维护经验", "203");
	}
}
