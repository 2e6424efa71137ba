package com.normenix.alabmed.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.guide.GuideCategoryActivity;
import com.normenix.alabmed.activity.more.NoticeTabsActivity;
import com.normenix.alabmed.activity.more.PersonalActivity;
import com.normenix.alabmed.activity.more.PrivDetailListActivity;
import com.normenix.alabmed.activity.more.SearchUserActivity;
import com.normenix.alabmed.activity.more.SearchUserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class NoticeTabsActivityTest extends PersonalTestBase {

	/** The notices, opened from one's own profile. */
	static NoticeTabsActivity notices() {
		// The notices open from the message button on the logged-in user's own profile.
		ownProfile().findViewById(R.id.personal_message).performClick();
		return (NoticeTabsActivity) open(started());
	}

	/** Writes in the open input dialog and sends it. */
	static void send(String text) {
		// The input dialog opened by the last tap is the latest dialog.
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.reply_content)).setText(text);
		input.findViewById(R.id.reply_send).performClick();
	}

	static JSONObject lastMessage() {
		JSONArray messages = server.table("messages");
		// The newest sent message is the last row of the server's messages table.
		return (JSONObject) messages.get(messages.size() - 1);
	}

	/**
	 * Adds notices with ids from through to, both inclusive, for user "1". Higher ids get earlier
	 * addtime values, so for 3 to 45 the 43 new notices sort oldest by id.
	 */
	static void sysNotices(int from, int to) {
		for (int i = from; i <= to; i++) {
			server.table("sysNotices").add(new JSONObject().fluentPut("id", "" + i).fluentPut("uid", "1")
					.fluentPut("title", "通知" + i).fluentPut("content", "").fluentPut("addtime", 1714000000 - i)
					.fluentPut("hidden", new JSONArray()));
		}
	}

	static int rows(ListView list) {
		// Counts only the data rows of the wrapped adapter; before the HeaderViewListAdapter is in
		// place the count is 0.
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : 0;
	}

	static boolean refreshing(ListView list) {
		// Position 0 is the pull header, and its first child is visible only while a refresh runs.
		return ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	static void longPress(ListView list, int position) {
		// Passes the position as the id too, then accepts the delete dialog that the long press
		// opens.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** In the user search just started, searches for the key and taps the user shown with that name. */
	static void searchAndTap(String key, String name) {
		Activity search = open(started());
		EditText edit = (EditText) search.findViewById(R.id.search_user_edit);
		edit.setText(key);
		// The search runs on the keyboard's search action, not on text changes.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView users = (ListView) search.findViewById(R.id.search_user_listview);
		// row() gives a negative value until the named user appears.
		waitFor("the users found", () -> row(users, name) >= 0);
		shadowOf(users).performItemClick(row(users, name));
	}

	@Test
	public void conversationOpensFromTheNoticesAndTakesAMessage() {
		NoticeTabsActivity n = notices();
		ListView sys = list(n, R.id.personal_notice_list);
		// Both the system notices and the conversation with 李四 must come from the server before
		// the conversation is opened.
		waitFor("the notices", () -> row(sys, "系统维护通知") > 0 && row(sys, "欢迎加入") > 0);
		ListView priv = list(n, R.id.personal_priv_list);
		waitFor("the conversations", () -> row(priv, "李四") > 0);
		shadowOf(priv).performItemClick(row(priv, "李四"));
		Activity chat = open(started());
		ListView messages = list(chat, R.id.priv_listview);
		waitFor("the messages", () -> row(messages, "周末的学术会议你去吗") > 0);

		chat.findViewById(R.id.chat_inputbox).performClick();
		send("好的");
		waitFor("the message shown", () -> row(messages, "好的") > 0);
		// The reply goes to 李四, user "2".
		assertEquals("2", lastMessage().getString("to_uid"));
	}

	@Test
	public void systemNoticesPageToTheLast() {
		sysNotices(3, 45);
		login("zhangsan", "123456");
		ActivityController<NoticeTabsActivity> c = Robolectric.buildActivity(NoticeTabsActivity.class).setup();
		ListView sys = list(c.get(), R.id.personal_notice_list);
		// Page 1 counts as loaded only once its 20 rows are in and the refresh indicator is gone.
		waitFor("page 1", () -> rows(sys) == 20 && !refreshing(sys));
		// Pausing and resuming reloads the first page; the wait makes sure that refresh is over
		// before paging on.
		c.pause().resume();
		waitFor("page 1 again", () -> !refreshing(sys));
		c.get().findViewById(R.id.actionbar_notice).performClick();

		// The footer is the last adapter position, and the same TextView is checked again after
		// each page.
		TextView more = (TextView) sys.getAdapter().getView(sys.getCount() - 1, null, sys).findViewById(R.id.tv_next_ten);
		more.performClick();
		waitFor("page 2", () -> rows(sys) == 40);
		// While notices are left the footer keeps its "load more" text and stays tappable.
		assertEquals("加载更多", more.getText().toString());
		assertTrue(more.isClickable());
		more.performClick();
		waitFor("the last page", () -> rows(sys) == 45);
		// With 45 shown there is nothing left, so the footer is removed.
		assertEquals(0, sys.getFooterViewsCount());
	}

	@Test
	public void deletingTheLastConversationLeavesThePlaceholder() {
		sysNotices(3, 22);
		NoticeTabsActivity n = notices();
		ListView priv = list(n, R.id.personal_priv_list);
		waitFor("the conversations", () -> row(priv, "李四") > 0);
		longPress(priv, row(priv, "李四"));
		waitFor("the placeholder", () -> row(priv, "李四") < 0);
		// Deleting a conversation records the user in its hidden list on the server, rather than
		// removing the row.
		assertTrue(server.table("conversations").getJSONObject(0).getJSONArray("hidden").contains("1"));
		// Position 1 is the placeholder row, and a tap on it starts nothing.
		shadowOf(priv).performItemClick(1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		ListView sys = list(n, R.id.personal_notice_list);
		waitFor("the notices", () -> rows(sys) == 20);
		longPress(sys, row(sys, "系统维护通知"));
		waitFor("the notice gone", () -> row(sys, "系统维护通知") < 0);
		assertTrue(row(sys, "欢迎加入") > 0);
		// One notice is hidden, but with 22 held the page still fills to 20.
		assertEquals(20, rows(sys));
	}

	@Test
	public void newMessageToAUserFoundBySearch() {
		notices().findViewById(R.id.write_priv).performClick();
		searchAndTap("王", "王五");

		Activity chat = open(started());
		chat.findViewById(R.id.chat_inputbox).performClick();
		send("你好");
		waitFor("the message", () -> "你好".equals(lastMessage().getString("content")));
		// 王五, found through the search, is user "3".
		assertEquals("3", lastMessage().getString("to_uid"));
	}

	@Test
	public void userSearchOpensAProfile() {
		login("zhangsan", "123456");
		// The user search is started from the guide category's search button.
		Robolectric.buildActivity(GuideCategoryActivity.class).setup().get().findViewById(R.id.guide_search_btn).performClick();
		searchAndTap("李", "李四");
		assertEquals("李四", ((TextView) profile(started()).findViewById(R.id.personal_name_new)).getText().toString());
	}

	@Test
	public void aFailedMoreLeavesTheNextLoadWhole() {
		sysNotices(3, 45);
		login("zhangsan", "123456");
		ActivityController<NoticeTabsActivity> c = Robolectric.buildActivity(NoticeTabsActivity.class).setup();
		ListView sys = list(c.get(), R.id.personal_notice_list);
		waitFor("page 1", () -> rows(sys) == 20 && !refreshing(sys));
		c.get().findViewById(R.id.actionbar_notice).performClick();
		// From here, the system notice request answers with status 500, so the next page fails.
		server.fail("sysNotice", 500);
		sys.getAdapter().getView(sys.getCount() - 1, null, sys).findViewById(R.id.tv_next_ten).performClick();
		waitFor("the failure", () -> "加载失败, 请重试".equals(ShadowToast.getTextOfLatestToast()));
		// Clears the failure and reseeds, because the reset empties the seeded notices.
		server.reset();
		sysNotices(3, 45);
		c.pause().resume();
		waitFor("page 1 again", () -> !refreshing(sys));
		// After the failed page, the reload still gives a whole first page of 20.
		assertEquals(20, rows(sys));
	}

	@Test
	public void aFailedMessageSaysSo() {
		login("zhangsan", "123456");
		server.fail("sendNotice", 500);
		Activity chat = start(PrivDetailListActivity.class, new Intent(app, PrivDetailListActivity.class)
				.putExtra("isSearchUser", true).putExtra("from", "3").putExtra("nickname", "王五"));
		chat.findViewById(R.id.chat_inputbox).performClick();
		send("你好");
		waitFor("the failure", () -> "发送失败, 请重试".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is read through reflection and must be closed after the failure.
		assertFalse(((Dialog) ReflectionHelpers.getField(chat, "progress")).isShowing());

		ShadowToast.reset();
		PersonalActivity profile = start(PersonalActivity.class, new Intent(app, PersonalActivity.class).putExtra("uuid", "3"));
		// The profile sets type once it has loaded, and only then is the message button used.
		waitFor("the profile", () -> profile.type != null);
		profile.findViewById(R.id.personal_message).performClick();
		send("你好");
		waitFor("the failure", () -> "发送失败, 请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFailedSearchEmptiesTheUsersShown() {
		login("zhangsan", "123456");
		for (Activity search : new Activity[] { start(SearchUserActivity.class), start(SearchUserInfoActivity.class) }) {
			EditText edit = (EditText) search.findViewById(R.id.search_user_edit);
			ListView users = (ListView) search.findViewById(R.id.search_user_listview);
			edit.setText("王");
			edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			waitFor("the users found", () -> row(users, "王五") >= 0);
			ShadowToast.reset();
			// A blank key is refused with a toast, and the list must then be empty.
			edit.setText(" ");
			edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			waitFor("the failure", () -> "请输入搜索内容".equals(ShadowToast.getTextOfLatestToast()));
			// populateItems lays out the list's children, so a child count of 0 means no users are
			// shown.
			shadowOf(users).populateItems();
			assertEquals(0, users.getChildCount());
		}
	}
}
