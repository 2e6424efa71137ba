/*
 * Tests a post's reply screens against the `server` tables. It covers replying with a face and a
 * picture, starring the post, paging the replies, messaging the author, and how failed loads and
 * failed sends behave. There are two reply screens: `ForumReplyActivity` shows its replies in a
 * `LinearLayout`, and `ForumReplyActivity2` shows them in a pull list. The failure test checks
 * both in turn. `reply` works through the reply dialog, and `post` opens post 201 with the extras
 * the board list passes.
 */
package com.normenix.alabmed.activity.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.more.FavoriteTabsActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ForumRepliesTest extends ForumTestBase {

	/** Opens the reply box, types the text and, if asked, picks an emoticon and a picture; then sends. */
	private static void reply(Activity post, int inputbox, String text, boolean emoticonAndPicture) throws Exception {
		// The input box opens the reply dialog only when logged in; otherwise the latest dialog
		// would be the login prompt.
		post.findViewById(inputbox).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.reply_content)).setText(text);
		if (emoticonAndPicture) {
			box.findViewById(R.id.reply_expression).performClick();
			GridView faces = (GridView) box.findViewById(R.id.expression_gridview);
			// Face 0 is the one whose code `[aoman]` the stored reply must contain.
			faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
			box.findViewById(R.id.reply_gallery).performClick();
			// The picture result goes to the post screen, which owns the dialog and started the
			// gallery request.
			pickPicture(post);
		}
		box.findViewById(R.id.reply_send).performClick();
	}

	/** The text of the first (newest) reply row; "" while the rows are reloaded. */
	private static String newest(LinearLayout replies) {
		// Fewer than two children means the rows are being reloaded, so there is no newest row to
		// read yet.
		TextView row = replies.getChildCount() < 2 ? null : (TextView) replies.getChildAt(0).findViewById(R.id.topic_reply_item_reply);
		return row == null ? "" : row.getText().toString();
	}

	@Test
	public void postFromABoardTakesRepliesAndAStar() throws Exception {
		// Removing the seed's star on post 201 lets the star added at the end be a new row, which
		// brings the table back to 2.
		server.table("favorites").remove(0); // the seed's star on this post
		Activity board = start(ForumListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ForumListActivity.class)
				.putExtra("bid", "11").putExtra("title", "临床生化"));
		ListView posts = list(board, R.id.forum_tab1);
		waitFor("the posts", () -> rows(posts) == 3);
		// Position 3 is the third post after the header, the one the star later records as "201".
		shadowOf(posts).performItemClick(3);
		Activity post = open(shadowOf(board).getNextStartedActivity());
		ListView replies = list(post, R.id.forum_reply_list);
		waitFor("the replies", () -> rows(replies) == 2);

		post.findViewById(R.id.forum_reply_inputbox).performClick();
		assertEquals("您未登录，是否登录？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		login("zhangsan", "123456");
		reply(post, R.id.forum_reply_inputbox, "同意", true);
		// The table held 4 replies, so 5 means this reply was stored.
		waitFor("the reply to be stored", () -> server.table("replies").size() == 5);
		JSONObject stored = last("replies");
		assertEquals("11", stored.getString("bid"));
		assertTrue(stored.getString("content"), stored.getString("content").matches("同意\\[aoman\\]<br/><img src=\".*/upload/\\d+\\.jpg\"/>"));
		waitFor("the reply in the list", () -> rows(replies) == 3);
		// The new reply is at adapter position 2, after the header and the one seed reply row
		// before it.
		TextView shown = (TextView) replies.getAdapter().getView(2, null, replies).findViewById(R.id.topic_reply_item_reply);
		// The face code is drawn as one `ImageSpan` over the text part of the reply.
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, "同意[aoman]".length(), ImageSpan.class).length);

		post.findViewById(R.id.actionbar_right_btn).performClick();
		// `objectType` "2" is the value the star on a post is expected to store, here for post
		// "201".
		waitFor("the star", () -> "2".equals(last("favorites").getString("objectType")) && "201".equals(last("favorites").getString("objectId"))
				&& server.table("favorites").size() == 2);
	}

	/** 21 more replies to post 201, older than the seed's. */
	private static void addReplies() {
		// Reply ids start at 100, and their `addtime` values rise from an old base, so all sort
		// after the seed's two replies.
		for (int i = 0; i < 21; i++) {
			server.table("replies").add(JSONObject.parseObject("{\"rid\":\"" + (100 + i) + "\",\"objectType\":\"2\",\"id\":\"201\",\"bid\":\"11\",\"uid\":\"3\","
					+ "\"content\":\"回复" + i + "\",\"addtime\":" + (1600000000 + i) + "}"));
		}
	}

	/** Post 201 as its board list opens it, on either post screen. */
	private static Activity post(Class<? extends Activity> screen) {
		// These extras are what the screen reads for the post, its board and its author.
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("objectId", "201").putExtra("bid", "11")
				.putExtra("uid", "2").putExtra("title", "血脂检测前需要空腹多久？").putExtra("nickname", "李四").putExtra("content", "请教"));
	}

	@Test
	public void favoritePostPagesRepliesAndMessagesItsAuthor() throws Exception {
		addReplies();
		login("zhangsan", "123456");
		Activity favorites = start(FavoriteTabsActivity.class);
		((TabHost) favorites.findViewById(R.id.tabhost)).setCurrentTabByTag("forum");
		ListView forum = (ListView) favorites.findViewById(R.id.forum_favorites);
		waitFor("the favorite post", () -> forum.getAdapter() != null && forum.getAdapter().getCount() == 1);
		shadowOf(forum).performItemClick(0);
		Activity post = open(started());
		// On this screen the replies are a plain `LinearLayout`, so children are counted instead
		// of adapter rows.
		LinearLayout replies = (LinearLayout) post.findViewById(R.id.forum_reply_list);
		// 21 children are the first 20 replies plus the footer at index 20.
		waitFor("the first page", () -> replies.getChildCount() == 21);
		replies.getChildAt(20).findViewById(R.id.tv_next_ten).performClick();
		// 23 children are the 2 seed replies plus the 21 added ones, with the footer gone.
		waitFor("the last page", () -> replies.getChildCount() == 23);

		reply(post, R.id.forum_reply_inputbox, "第一条", true);
		// A new reply shows as the first child, which `newest` reads.
		waitFor("the first reply", () -> newest(replies).startsWith("第一条"));
		reply(post, R.id.forum_reply_inputbox, "第二条", false);
		waitFor("the second reply", () -> newest(replies).startsWith("第二条"));
		// With no face or picture, the stored content is the typed text alone.
		assertEquals("第二条", last("replies").getString("content"));

		post.findViewById(R.id.forum_image).performClick();
		// The negative button of the author dialog is what leads on to the message box.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The looper is run so the message box, opened after the alert closes, is the latest
		// dialog.
		ShadowLooper.idleMainLooper();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.reply_content)).setText("想请教您一个问题");
		box.findViewById(R.id.reply_send).performClick();
		waitFor("the message", () -> "想请教您一个问题".equals(last("messages").getString("content")));
		// "2" is the author's uid from the post's extras.
		assertEquals("2", last("messages").getString("to_uid"));
	}

	@Test
	public void failedReplyLoadsEndAndKeepTheRepliesShown() {
		addReplies();
		server.fail("replyList", 500);
		Activity post = post(ForumReplyActivity2.class);
		PullToRefreshListView pull = (PullToRefreshListView) post.findViewById(R.id.forum_reply_list);
		ListView replies = pull.getRefreshableView();
		waitFor("the failed first load to end", () -> !refreshing(replies) && "加载失败, 请重试".equals(ShadowToast.getTextOfLatestToast()));

		server.reset();
		addReplies();
		pullTop(pull);
		waitFor("the first page", () -> rows(replies) == 20 && !refreshing(replies));
		TextView foot = foot(replies);
		// Status 200 is the refused case, which must leave the footer ready and the 20 rows in
		// place.
		server.fail("replyList", 200);
		foot.performClick();
		waitFor("the refused page to end", () -> footReady(foot));
		assertEquals(20, rows(replies));

		server.reset();
		addReplies();
		pullTop(pull);
		waitFor("page 1 again", () -> !refreshing(replies));
		// After the repair the pull gives exactly one page again, so the rows were replaced, not
		// appended.
		assertEquals(20, rows(replies));
	}

	@Test
	public void failedReplyIsToldAndKeptToSendAgain() throws Exception {
		login("zhangsan", "123456");
		for (Class<? extends Activity> screen : List.of(ForumReplyActivity2.class, ForumReplyActivity.class)) {
			Activity post = post(screen);
			View replies = post.findViewById(R.id.forum_reply_list);
			// The wait handles both screens: the `LinearLayout` one counts its children, and the
			// other counts its list rows.
			waitFor("the replies", () -> replies instanceof LinearLayout ? ((LinearLayout) replies).getChildCount() == 2
					: rows(((PullToRefreshListView) replies).getRefreshableView()) == 2);
			// Each screen meets a different failure: a refused reply at 200 on one and status 500
			// on the other.
			server.fail("reply", screen == ForumReplyActivity.class ? 200 : 500);
			// The toast is cleared so the earlier screen's failure toast cannot satisfy this wait.
			ShadowToast.reset();
			reply(post, R.id.forum_reply_inputbox, "同意", false);
			waitFor("the failure", () -> post.getString(R.string.send_fail).equals(ShadowToast.getTextOfLatestToast()));
			Dialog box = ShadowDialog.getLatestDialog();
			assertTrue(box.isShowing());
			// The dialog stays open with the typed text kept, so the user can send it again.
			assertEquals("同意", ((EditText) box.findViewById(R.id.reply_content)).getText().toString());
			// The server is reset so the next screen's replies load normally.
			server.reset();
		}
	}
}
