/*
 * Robolectric tests of the profile screen that use the PersonalTestBase helpers: one's own profile
 * is reached from More, and another user's profile is opened from a row of the fans tab. Each
 * tab's list lives in a fragment tagged "tab1" to "tab4", so a test selects a tab and then waits
 * for that fragment's list. Follow, unfollow and message actions finish asynchronously, so every
 * check on the server's tables or on screen state sits behind a waitFor. Further taps are made
 * only once a wait shows the earlier reply has landed.
 */
package com.normenix.alabmed.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.more.NoticeTabsActivity;
import com.normenix.alabmed.activity.more.PersonalActivity;
import com.normenix.alabmed.activity.more.PersonalChangeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PersonalActivityTest extends PersonalTestBase {

	@Test
	public void ownProfileShowsDetailsCountsAndTabs() {
		PersonalActivity p = ownProfile();
		assertEquals("张三", ((TextView) p.findViewById(R.id.personal_name_new)).getText().toString());
		assertEquals(View.GONE, p.findViewById(R.id.personal_follow).getVisibility());
		// Tab labels carry their count after a newline in full-width brackets, and texts() joins
		// every label, so this matches the posts tab showing 2.
		assertTrue(texts(p.findViewById(R.id.tabhost)).contains("帖子\n（2）"));
		// Tab index 1 is the fragment tagged "tab2", the feed list, because tabList adds one to
		// the index.
		assertTrue(shown(tabList(p, 1)).contains("随访了一位糖尿病患者"));
		assertTrue(shown(tabList(p, 2)).contains("李四"));
		String fans = shown(tabList(p, 3));
		assertTrue(fans.contains("李四") && fans.contains("王五"));

		p.findViewById(R.id.actionbar_right_btn).performClick();
		assertEquals(PersonalChangeActivity.class.getName(), started().getComponent().getClassName());
		View unread = p.findViewById(R.id.personal_message_state);
		// The unread marker is set by an asynchronous load, so wait first for it to show and then
		// for the header's layout pass; before layout the name view can report width 0.
		waitFor("the unread marker", () -> unread.getVisibility() == View.VISIBLE);
		waitFor("the header's layout", () -> !unread.isLayoutRequested());
		assertTrue(p.findViewById(R.id.personal_name_new).getWidth() > 0);
		p.findViewById(R.id.personal_message).performClick();
		assertEquals(NoticeTabsActivity.class.getName(), started().getComponent().getClassName());
		// Opening the notices hides the marker at once, with no reply to wait for.
		assertEquals(View.GONE, unread.getVisibility());
	}

	@Test
	public void anotherUsersProfileFollowsUnfollowsAndTakesAMessage() {
		ListView fans = tabList(ownProfile(), 3);
		// The fans row opens that user's profile, and the intent carries the uid as the "uuid"
		// extra.
		shadowOf(fans).performItemClick(row(fans, "王五"));
		Intent intent = started();
		assertEquals("3", intent.getStringExtra("uuid"));
		PersonalActivity p = profile(intent);
		assertEquals("王五", ((TextView) p.findViewById(R.id.personal_name_new)).getText().toString());
		// On another user's profile the edit button is only made invisible, so it still takes up
		// its space.
		assertEquals(View.INVISIBLE, p.findViewById(R.id.actionbar_right_btn).getVisibility());

		p.findViewById(R.id.personal_follow).performClick();
		// The same button toggles, and p.type reads "1" after a follow and "0" after an unfollow;
		// the second click waits on that change.
		waitFor("the follow", () -> "1".equals(p.type));
		assertTrue(follows("1", "3"));
		p.findViewById(R.id.personal_follow).performClick();
		waitFor("the unfollow", () -> "0".equals(p.type));
		assertTrue(!follows("1", "3"));

		p.findViewById(R.id.personal_message).performClick();
		// The message button opens a reply dialog, taken here as the latest dialog shown.
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.reply_content)).setText("周末见");
		input.findViewById(R.id.reply_send).performClick();
		// The dialog closes only when the send completes, so after that the new message is the
		// last row of the messages table.
		waitFor("the message", () -> !input.isShowing());
		JSONObject sent = (JSONObject) server.table("messages").get(server.table("messages").size() - 1);
		assertEquals("周末见", sent.getString("content"));
		assertEquals("3", sent.getString("to_uid"));
	}

	@Test
	public void aFollowShowsInTheFansTabOpenedAgain() {
		ListView fans = tabList(ownProfile(), 3);
		shadowOf(fans).performItemClick(row(fans, "王五"));
		PersonalActivity p = profile(started());
		((TabHost) p.findViewById(R.id.tabhost)).setCurrentTab(3);
		waitFor("his empty fans tab", () -> p.getSupportFragmentManager().findFragmentByTag("tab4") != null);
		settle();
		p.findViewById(R.id.personal_follow).performClick();
		// A follow reloads the tabs, so the fans label changes to a count of 1.
		waitFor("the reloaded tabs", () -> texts(p.findViewById(R.id.tabhost)).contains("粉丝\n（1）"));
		// The match must be above 0 because position 0 is the list's header.
		assertTrue(row(tabList(p, 3), "张三") > 0);
	}

	@Test
	public void followingAndFansRowsFollowAndUnfollow() {
		PersonalActivity p = ownProfile();
		ListView following = tabList(p, 2);
		// getView builds a new row for that position, and its follow button acts on the row's user
		// just as a shown row would.
		following.getAdapter().getView(row(following, "李四"), null, following)
				.findViewById(R.id.fans_list_iten_follow).performClick();
		// After an unfollow the row leaves the following list, so row() returns -1.
		waitFor("the unfollow", () -> row(following, "李四") < 0);
		assertTrue(!follows("1", "2"));

		ListView fans = tabList(p, 3);
		fans.getAdapter().getView(row(fans, "王五"), null, fans).findViewById(R.id.fans_list_iten_follow).performClick();
		waitFor("the follow", () -> follows("1", "3"));
	}

	@Test
	public void tabsKeepOneFragmentEachAndFollowWaitsForTheProfile() {
		PersonalActivity p = ownProfile();
		// Visits tabs 1, 0 and 1 again, so a repeat visit must reuse the tab's fragment and not
		// add a second one.
		tabList(p, 1);
		tabList(p, 0);
		tabList(p, 1);
		// a return to the profile reloads it and rebuilds the tabs
		p.loadUserInfo(p.uuid);
		waitFor("the tabs again", () -> ((TabHost) p.findViewById(R.id.tabhost)).getCurrentTab() == 0);
		// Runs the queued fragment transactions of the rebuild before the views are counted.
		ShadowLooper.idleMainLooper();
		// Two visited tabs leave exactly two views in the content area, even after the reload.
		assertEquals(2, ((ViewGroup) p.findViewById(R.id.realtabcontent)).getChildCount());

		// The userinfo request fails, so the second profile never gets its data, and the load
		// failure toast appears.
		server.fail("userinfo", 500);
		PersonalActivity other = start(PersonalActivity.class,
				new Intent(app, PersonalActivity.class).putExtra("uuid", "3").putExtra("username", "王五"));
		waitFor("the failed load", () -> "私信数目加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// A follow tapped before the profile has loaded must send nothing, so no follows row
		// appears.
		other.findViewById(R.id.personal_follow).performClick();
		assertTrue(!follows("1", "3"));
	}

	@Test
	public void fansFooterComesBackAfterAnOfflineOrFailedMore() {
		// Adds 30 followers of uid 1 (uids 10 to 39), so the fans tab has more rows than fit at
		// once and ends in a load-more footer.
		for (int i = 10; i < 40; i++) {
			server.table("follows").add(new JSONObject().fluentPut("uid", "" + i).fluentPut("followuid", "1").fluentPut("addtime", 1713000000 - i));
		}
		ListView fans = tabList(ownProfile(), 3);
		TextView more = (TextView) fans.getAdapter().getView(fans.getCount() - 1, null, fans).findViewById(R.id.tv_next_ten);
		// Offline, the tap must leave the footer reading "加载更多" and still clickable.
		network(false);
		more.performClick();
		assertEquals("加载更多", more.getText().toString());
		assertTrue(more.isClickable());
		network(true);
		// The next request fails on the server. Once the failure toast shows, the footer must
		// again be usable.
		server.fail("followinglist", 500);
		more.performClick();
		waitFor("the failure", () -> "加载失败, 请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("加载更多", more.getText().toString());
		assertTrue(more.isClickable());
	}

	@Test
	public void listRepliesAfterTheTabsCloseAreDropped() {
		PersonalActivity p = ownProfile();
		tabList(p, 0);
		FragmentManager fm = p.getSupportFragmentManager();
		// For tabs 2 and 3, the fragment is removed right after selecting the tab makes it request
		// its list, as when the profile closes.
		for (int n = 2; n <= 3; n++) {
			((TabHost) p.findViewById(R.id.tabhost)).setCurrentTab(n);
			fm.executePendingTransactions();
			// the tab asks for its list, and leaves (as when the profile closes) before the reply
			fm.beginTransaction().remove(fm.findFragmentByTag("tab" + (n + 1))).commit();
			fm.executePendingTransactions();
		}
		// settle() delivers the pending list replies after their fragments are gone; the test
		// passes only if those late replies are dropped without an error.
		settle();
	}
}
