/*
 * Covers the posts tab of a user's profile: PersonalActivity lists the posts of uid 1 to a viewer
 * who is logged in as someone else. The tests page the posts through the footer, open one to
 * reply, and recover after pages that fail or are refused. posts() is the shared setup and is
 * called after addPosts, so the added rows exist when the first page loads.
 */
package com.normenix.alabmed.activity.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.more.PersonalActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserPostsTest extends ForumTestBase {

	/** n more posts of 张三 (uid 1), older than the seed's. */
	private static void addPosts(int n) {
		for (int i = 0; i < n; i++) {
			// Each added post belongs to uid 1 in board 12 and has one fixed addtime. The ids
			// start at 900.
			server.table("posts").add(JSONObject.parseObject("{\"id\":\"" + (900 + i) + "\",\"bid\":\"12\",\"uid\":\"1\",\"title\":\"旧帖" + i
					+ "\",\"content\":\"x\",\"addtime\":1600000000,\"top\":\"0\",\"hot\":\"0\",\"readcount\":\"0\"}"));
		}
	}

	/** 张三's posts tab of his profile, with its first page shown. */
	private static ListView posts() {
		login("wangwu", "abc123");
		Activity person = start(PersonalActivity.class, new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class)
				.putExtra("uuid", "1").putExtra("username", "张三").putExtra("userimg", ""));
		waitFor("the posts tab", () -> person.findViewById(R.id.post_list) != null);
		ListView posts = list(person, R.id.post_list);
		// The wait also needs the refresh to have ended, so later clicks do not land while the
		// first load is still running.
		waitFor("the first page", () -> rows(posts) == 20 && !refreshing(posts));
		return posts;
	}

	@Test
	public void userPostsPageAndTakeAReply() {
		addPosts(33);
		ListView posts = posts();
		// 35 rows with no footer means the 33 added posts plus the profile's two seeded ones, all
		// shown on two pages.
		posts.getAdapter().getView(posts.getCount() - 1, null, posts).findViewById(R.id.tv_next_ten).performClick();
		waitFor("the last page", () -> rows(posts) == 35 && posts.getFooterViewsCount() == 0);

		// Position 2 is expected to open post 203, and that post's action bar button opens the
		// reply screen.
		shadowOf(posts).performItemClick(2);
		Activity post = open(started());
		assertEquals("203", post.getIntent().getStringExtra("tid"));
		waitFor("the post", () -> post.findViewById(R.id.sminfo_header_content) != null);
		post.findViewById(R.id.actionbar_right_btn).performClick();
		Activity reply = open(shadowOf(post).getNextStartedActivity());
		((EditText) reply.findViewById(R.id.sminfo_content)).setText("谢谢分享");
		reply.findViewById(R.id.sminfo_post).performClick();
		// The reply screen finishes once the reply is sent, and the stored row is then read back
		// as the last entry of the replies table.
		waitFor("the reply", reply::isFinishing);
		JSONArray replies = server.table("replies");
		JSONObject stored = replies.getJSONObject(replies.size() - 1);
		// The fields are joined into one string so that a mismatch shows all four at once: post
		// 203, board 11, uid 3 and the text.
		assertEquals("203 11 3 谢谢分享", stored.getString("id") + " " + stored.getString("bid") + " " + stored.getString("uid") + " " + stored.getString("content"));
	}

	@Test
	public void failedPagesCanBeAskedForAgain() {
		addPosts(45);
		ListView posts = posts();
		TextView foot = foot(posts);
		network(false);
		foot.performClick();
		// Offline, the footer is checked as ready straight away, with no wait.
		assertTrue(footReady(foot));
		network(true);
		server.fail("postslist", 500);
		foot.performClick();
		// A 500 on page 2 must also end with the footer ready for another try.
		waitFor("the failed page to end", () -> footReady(foot));
		server.reset();
		addPosts(45);
		foot.performClick();
		waitFor("page 2", () -> rows(posts) == 40);

		// A 200 error reply ends paging instead, and the footer is removed.
		server.fail("postslist", 200);
		foot(posts).performClick();
		waitFor("the refused page to end", () -> posts.getFooterViewsCount() == 0);
		server.reset();
		addPosts(45);
		// A pull from the top then loads page 1 afresh: 20 rows, with the footer back and ready.
		pullTop((PullToRefreshListView) posts.getParent());
		waitFor("page 1 again", () -> !refreshing(posts));
		assertEquals(20, rows(posts));
		assertTrue(footReady(foot(posts)));
	}
}
