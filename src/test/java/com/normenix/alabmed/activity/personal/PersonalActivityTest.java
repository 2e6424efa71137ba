package com.normenix.alabmed.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.more.NoticeTabsActivity;
import com.normenix.alabmed.activity.more.PersonalActivity;
import com.normenix.alabmed.activity.more.PersonalChangeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PersonalActivityTest extends PersonalTestBase {

	@Test
	public void ownProfileShowsDetailsCountsAndTabs() {
		PersonalActivity p = ownProfile();
		assertEquals("张三", ((TextView) p.findViewById(R.id.personal_name_new)).getText().toString());
		assertEquals(View.GONE, p.findViewById(R.id.personal_follow).getVisibility());
		assertTrue(texts(p.findViewById(R.id.tabhost)).contains("帖子\n（2）"));
		assertTrue(shown(tabList(p, 1)).contains("随访了一位糖尿病患者"));
		assertTrue(shown(tabList(p, 2)).contains("李四"));
		String fans = shown(tabList(p, 3));
		assertTrue(fans.contains("李四") && fans.contains("王五"));

		p.findViewById(R.id.actionbar_right_btn).performClick();
		assertEquals(PersonalChangeActivity.class.getName(), started().getComponent().getClassName());
		View unread = p.findViewById(R.id.personal_message_state);
		waitFor("the unread marker", () -> unread.getVisibility() == View.VISIBLE);
		waitFor("the header's layout", () -> !unread.isLayoutRequested());
		assertTrue(p.findViewById(R.id.personal_name_new).getWidth() > 0);
		p.findViewById(R.id.personal_message).performClick();
		assertEquals(NoticeTabsActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(View.GONE, unread.getVisibility());
	}

	@Test
	public void anotherUsersProfileFollowsUnfollowsAndTakesAMessage() {
		ListView fans = tabList(ownProfile(), 3);
		shadowOf(fans).performItemClick(row(fans, "王五"));
		Intent intent = started();
		assertEquals("3", intent.getStringExtra("uuid"));
		PersonalActivity p = profile(intent);
		assertEquals("王五", ((TextView) p.findViewById(R.id.personal_name_new)).getText().toString());
		assertEquals(View.INVISIBLE, p.findViewById(R.id.actionbar_right_btn).getVisibility());

		p.findViewById(R.id.personal_follow).performClick();
		waitFor("the follow", () -> "1".equals(p.type));
		assertTrue(follows("1", "3"));
		p.findViewById(R.id.personal_follow).performClick();
		waitFor("the unfollow", () -> "0".equals(p.type));
		assertTrue(!follows("1", "3"));

		p.findViewById(R.id.personal_message).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.reply_content)).setText("周末见");
		input.findViewById(R.id.reply_send).performClick();
		waitFor("the message", () -> !input.isShowing());
		JSONObject sent = (JSONObject) server.table("messages").get(server.table("messages").size() - 1);
		assertEquals("周末见", sent.getString("content"));
		assertEquals("3", sent.getString("to_uid"));
	}

	@Test
	public void followingAndFansRowsFollowAndUnfollow() {
		PersonalActivity p = ownProfile();
		ListView following = tabList(p, 2);
		following.getAdapter().getView(row(following, "李四"), null, following)
				.findViewById(R.id.fans_list_iten_follow).performClick();
		waitFor("the unfollow", () -> row(following, "李四") < 0);
		assertTrue(!follows("1", "2"));

		ListView fans = tabList(p, 3);
		fans.getAdapter().getView(row(fans, "王五"), null, fans).findViewById(R.id.fans_list_iten_follow).performClick();
		waitFor("the follow", () -> follows("1", "3"));
	}
}
