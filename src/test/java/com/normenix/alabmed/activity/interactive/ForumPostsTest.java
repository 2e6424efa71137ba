/*
 * Tests a board's thread list (`ForumListActivity`) and the new-thread screen against the `server`
 * tables. It covers paging to the end, posting a thread with a picture, the top and essence tabs,
 * the login and title checks, and how failed or refused page loads leave the footer and rows.
 * `addPosts` seeds extra threads with ids from 900 and equal old timestamps. `board` builds the
 * intent the list screen reads its board from.
 */
package com.normenix.alabmed.activity.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.model.Forum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumPostsTest extends ForumTestBase {

	private static Intent board(String bid, String title) {
		// The list screen takes its board from the "bid" and "title" extras.
		return new Intent(RuntimeEnvironment.getApplication(), ForumListActivity.class).putExtra("bid", bid).putExtra("title", title);
	}

	/** n more threads in the board, older than the seed's. */
	private static void addPosts(String bid, int n) {
		for (int i = 0; i < n; i++) {
			server.table("posts").add(JSONObject.parseObject("{\"id\":\"" + (900 + i) + "\",\"bid\":\"" + bid + "\",\"uid\":\"3\",\"title\":\"旧帖" + i
					+ "\",\"content\":\"x\",\"addtime\":1600000000,\"top\":\"0\",\"hot\":\"0\",\"readcount\":\"0\"}"));
		}
	}

	@Test
	public void boardPagesAndTakesANewThreadWithAPicture() throws Exception {
		// 22 added threads plus the seed's one thread in board "12" make 23: a first page of 20,
		// then 3.
		addPosts("12", 22);
		login("zhangsan", "123456");
		ActivityController<ForumListActivity> c = Robolectric.buildActivity(ForumListActivity.class, board("12", "临床免疫")).setup();
		ListView all = list(c.get(), R.id.forum_tab1);
		waitFor("the first page", () -> rows(all) == 20);
		// Tapping the footer's label asks for the next page.
		all.getAdapter().getView(all.getCount() - 1, null, all).findViewById(R.id.tv_next_ten).performClick();
		// On the last page the footer is removed, so no further page can be asked for.
		waitFor("the last page", () -> rows(all) == 23 && all.getFooterViewsCount() == 0);

		c.get().findViewById(R.id.actionbar_right_btn).performClick();
		Activity post = open(shadowOf(c.get()).getNextStartedActivity());
		((EditText) post.findViewById(R.id.forum_title)).setText("新帖");
		((EditText) post.findViewById(R.id.forum_content)).setText("请教一个问题");
		post.findViewById(R.id.forum_gallery).performClick();
		pickPicture(post);
		post.findViewById(R.id.forum_post).performClick();
		waitFor("the thread to be posted", post::isFinishing);
		JSONObject thread = server.table("posts").getJSONObject(server.table("posts").size() - 1);
		assertEquals("12", thread.getString("bid"));
		// The picture is stored as a numbered `.jpg` under `/upload/`, after a `<br/>` that
		// follows the typed text.
		assertTrue(thread.getString("content"), thread.getString("content").matches("请教一个问题<br/><img src=\".*/upload/\\d+\\.jpg\"/>"));
		// Resuming reloads the list; the new thread, as the newest, sits at position 1, just after
		// the header.
		c.pause().resume();
		waitFor("the new thread in the list", () -> "新帖".equals(((Forum) all.getAdapter().getItem(1)).title));
	}

	@Test
	public void topAndEssenceShowTheirAuthors() {
		Activity list = start(ForumListActivity.class, board("11", "临床生化"));
		TabHost tabs = (TabHost) list.findViewById(R.id.tabhost);
		// Each tab has its own pull list, which loads when the tab is shown.
		tabs.setCurrentTabByTag("tab2");
		ListView top = list(list, R.id.forum_tab2);
		waitFor("the top posts", () -> rows(top) == 1);
		// Position 1 is the first row after the header, and its user field shows the author's
		// nickname.
		assertEquals("李四", ((TextView) top.getAdapter().getView(1, null, top).findViewById(R.id.forum_item_user)).getText().toString());
		tabs.setCurrentTabByTag("tab3");
		ListView essence = list(list, R.id.forum_tab3);
		waitFor("the essence posts", () -> rows(essence) == 1);
		assertEquals("王五", ((Forum) essence.getAdapter().getItem(1)).nickname);
	}

	@Test
	public void newThreadAsksForLoginAndATitle() {
		Activity list = start(ForumListActivity.class, board("11", "临床生化"));
		// When logged out, the new-thread button brings up a login prompt instead of the post
		// screen.
		list.findViewById(R.id.actionbar_right_btn).performClick();
		assertEquals("您未登录，是否登录？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		login("zhangsan", "123456");
		// The post screen is opened directly with only a "bid", so this part does not depend on
		// the list screen.
		Activity post = start(PostForumActivity.class, new Intent().putExtra("bid", "11"));
		((EditText) post.findViewById(R.id.forum_content)).setText("没有标题");
		post.findViewById(R.id.forum_post).performClick();
		assertEquals(post.getString(R.string.post_forum_title_notice), ShadowToast.getTextOfLatestToast());
		// A missing title stops the post with a toast, and the screen stays open.
		assertEquals(false, post.isFinishing());
	}

	@Test
	public void failedLoadsEndAndKeepThePostsShown() {
		addPosts("12", 22);
		// The first load fails, so the refresh must end and the failure toast must show with no
		// rows.
		server.fail("forumList", 500);
		Activity list = start(ForumListActivity.class, board("12", "临床免疫"));
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.forum_tab1);
		ListView all = pull.getRefreshableView();
		waitFor("the failed first load to end", () -> !refreshing(all) && "加载失败, 请重试".equals(ShadowToast.getTextOfLatestToast()));

		server.reset();
		addPosts("12", 22);
		// `pullTop` asserts that the refresh started, so this also proves the list still takes a
		// pull after the failure.
		pullTop(pull);
		waitFor("the first page", () -> rows(all) == 20 && !refreshing(all));
		TextView foot = foot(all);
		network(false);
		foot.performClick();
		// When offline, the tap returns at once with the footer ready again, so no wait is needed.
		assertTrue(footReady(foot));
		network(true);
		// A 500 status and then a refused reply at status 200 each have to leave the footer
		// tappable.
		server.fail("forumList", 500);
		foot.performClick();
		waitFor("the failed page to end", () -> footReady(foot));
		server.fail("forumList", 200);
		foot.performClick();
		waitFor("the refused page to end", () -> footReady(foot));
		// Neither failed page added rows, so the first page's 20 remain.
		assertEquals(20, rows(all));

		server.reset();
		addPosts("12", 22);
		foot.performClick();
		waitFor("the last page", () -> rows(all) == 23);
	}

	@Test
	public void anEmptyBoardOpensItsFirstThreadWhereTapped() {
		ActivityController<ForumListActivity> c = Robolectric.buildActivity(ForumListActivity.class, board("21", "病理诊断")).setup();
		ListView all = list(c.get(), R.id.forum_tab1);
		// An empty board is recognised by its list having two header views and no rows.
		waitFor("the empty board", () -> all.getHeaderViewsCount() == 2);
		addPosts("21", 1);
		c.pause().resume();
		waitFor("the new thread", () -> rows(all) == 1);
		// The first data row's position equals the header count, which depends on whether the
		// empty-state header is still there.
		shadowOf(all).performItemClick(all.getHeaderViewsCount());
		// "900" is the id `addPosts` gave its one thread.
		assertEquals("900", shadowOf(c.get()).getNextStartedActivity().getStringExtra("objectId"));
	}
}
