/*
 * Covers the news detail screen opened from the home feed: the web page it loads, the comment
 * count and posting, favorite and unfavorite through the action bar menu, SMS sharing, and the
 * login prompt for a comment made while logged out. detail() is also used by NewsCommentTest to
 * reach the same screen. favoriteMenu checks a menu label before tapping it, so a change in the
 * menu order fails at that check.
 */
package com.normenix.alabmed.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsDetailTest extends NewsTestBase {

	/** The home feed's first item (101) opened from the list. */
	static Activity detail() {
		shadowOf(list(home(), R.id.home_push_list)).performItemClick(1);
		return open(started());
	}

	@Test
	public void pageCommentFavoriteAndShare() {
		login("zhangsan", "123456");
		Activity info = detail();
		// The page URL is built from the server host and the item id.
		String url = server.host() + "/html/news/101.html";
		assertEquals(url, shadowOf((WebView) info.findViewById(R.id.web_container)).getLastLoadedUrl());
		Button count = (Button) info.findViewById(R.id.show_comment);
		waitFor("the comment count", () -> "2条评论".equals(count.getText().toString()));

		// Submitting an empty comment must open no dialog, so the latest dialog must still be the
		// same object.
		Dialog before = ShadowDialog.getLatestDialog();
		info.findViewById(R.id.submit_comment).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		((EditText) info.findViewById(R.id.comment)).setText("很有帮助");
		info.findViewById(R.id.submit_comment).performClick();
		// The count grows from two to three once the comment is posted.
		waitFor("the new count", () -> "3条评论".equals(count.getText().toString()));
		assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());

		// Item 0 toggles. It first reads the favorite label, and after the favorite is stored it
		// reads the cancel label. Each state is checked both by its toast and in the newsFavorites
		// table.
		favoriteMenu(info, 0, "收藏");
		waitFor("the favorite", () -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.table("newsFavorites").stream().anyMatch(f -> url.equals(((JSONObject) f).getString("url"))));
		favoriteMenu(info, 0, "取消收藏");
		waitFor("the cancel", () -> "已取消收藏！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.table("newsFavorites").stream().noneMatch(f -> url.equals(((JSONObject) f).getString("url"))));

		favoriteMenu(info, 1, "分享");
		// Item 0 of the share dialog leads to SMS. The started intent carries the SMS intent in
		// its EXTRA_INTENT extra, and the message body is the description, a CRLF, then the URL.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent sms = (Intent) started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("规程对标本采集和结果审核提出了新要求。\r\n" + url, sms.getStringExtra("sms_body"));
	}

	@Test
	public void loggedOutCommentAsksForLogin() {
		Activity info = detail();
		((EditText) info.findViewById(R.id.comment)).setText("很有帮助");
		info.findViewById(R.id.submit_comment).performClick();
		// Without a login, submitting asks first, and the positive button starts LoginActivity.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您未登录，是否登录？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	/** Opens the action bar's menu and taps item i, after checking its label. */
	private static void favoriteMenu(Activity info, int i, String label) {
		info.findViewById(R.id.actionbar_right_btn).performClick();
		ListView menu = popupList();
		assertEquals(label, ((TextView) menu.getAdapter().getView(i, null, menu)
				.findViewById(R.id.share_popup_name)).getText().toString());
		shadowOf(menu).performItemClick(i);
	}
}
