/*
 * Tests the forum boards tab and the standalone `ForumBoardFragment` against the `server` tables.
 * They cover opening a board from the expandable list, searching boards, deleting and adding a
 * favorite board, and how failed loads end. `forum()` stores the hosting page in `page`, which
 * later calls such as `setCurrentFocus` use. The failure tests check two things: no progress
 * dialog stays shown, and the failure toast appears.
 */
package com.normenix.alabmed.activity.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.fragment.ForumBoardFragment;
import com.normenix.alabmed.model.ForumBoardChild;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ForumBoardsTest extends ForumTestBase {

	/**
	 * Set by `forum()`; tests that use `page` must call `forum()` first.
	 */
	private FragmentActivity page;

	/** The forum tab of the interactive page, as a user opens it. */
	private View forum() {
		// `tab("tab4")` opens the interactive page; its own tab host then switches to the forum
		// tab, whose fragment is tagged "tab2".
		page = (FragmentActivity) tab("tab4");
		((TabHost) page.findViewById(R.id.tabhost)).setCurrentTabByTag("tab2");
		// The fragment is attached before its view exists, so both are waited for; reading
		// `getView()` too early would give null.
		waitFor("the forum tab", () -> page.getSupportFragmentManager().findFragmentByTag("tab2") != null
				&& page.getSupportFragmentManager().findFragmentByTag("tab2").getView() != null);
		return page.getSupportFragmentManager().findFragmentByTag("tab2").getView();
	}

	@Test
	public void boardsOpenAndAreFound() {
		View forum = forum();
		ExpandableListView boards = (ExpandableListView) forum.findViewById(R.id.forum_board_list);
		// Six flat rows is what the seeded boards give once the adapter is set.
		waitFor("the boards", () -> boards.getExpandableListAdapter() != null && boards.getCount() == 6);
		// Flat position 4 with a null view is the row that maps to board "21".
		boards.performItemClick(null, 4, 0);
		Intent board = started();
		assertEquals("21", board.getStringExtra("bid"));
		assertEquals("病理诊断", board.getStringExtra("title"));

		// The list's private scroll listener is fetched by reflection and given a fling, as a
		// user's fling would deliver it, before the search is used.
		AbsListView.OnScrollListener fling = ReflectionHelpers.getField(boards, "mOnScrollListener");
		fling.onScrollStateChanged(boards, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		EditText search = (EditText) forum.findViewById(R.id.forum_search_input);
		// The search box is made the page's focused view, so code that asks the page for its focus
		// gets this box rather than null.
		shadowOf(page).setCurrentFocus(search);
		search.setText("免疫");
		// The search runs on the keyboard's search action, not on each typed character.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) forum.findViewById(R.id.forum_search_list);
		// Exactly one board matches the query, and it opens board "12".
		assertEquals(1, found.getAdapter().getCount());
		shadowOf(found).performItemClick(0);
		assertEquals("12", started().getStringExtra("bid"));
	}

	@Test
	public void favoriteBoardIsDeletedAndAdded() {
		View forum = forum();
		((TabHost) forum.findViewById(R.id.tabhost)).setCurrentTabByTag("forum_tab1");
		PullToRefreshListView pull = (PullToRefreshListView) forum.findViewById(R.id.favorites_list);
		ListView favorites = pull.getRefreshableView();
		// opened logged out, the list waits for a pull once the user has logged in
		login("zhangsan", "123456");
		// The favorites list loads only on this pull, since it was shown before login.
		pull(pull, true);
		waitFor("the favorite board", () -> favorites.getAdapter() != null && favorites.getAdapter().getCount() == 2);
		// The long-click listener is called directly with a null view at position 1, which brings
		// up the delete confirmation.
		favorites.getOnItemLongClickListener().onItemLongClick(favorites, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait checks both the server's table and the adapter, so it proves the delete was
		// sent and that the list was refreshed.
		waitFor("the favorite to go", () -> server.table("favorites").size() == 1 && favorites.getAdapter().getCount() == 1);

		// The add dialog lists the boards, so the board list must be loaded before it opens.
		waitFor("the boards", () -> ((ExpandableListView) forum.findViewById(R.id.forum_board_list)).getCount() == 6);
		forum.findViewById(R.id.add_favorites_layout).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// Item 3 of the dialog is the board whose title is expected as the new second favorite.
		shadowOf((ListView) pick.findViewById(R.id.add_favorite_list)).performItemClick(3);
		waitFor("the new favorite", () -> favorites.getAdapter().getCount() == 2);
		assertEquals("微生物检验", ((ForumBoardChild) favorites.getAdapter().getItem(1)).title);
	}

	/** ForumBoardFragment in an activity of its own, with its board list asked for. */
	private static ExpandableListView boardFragment() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ForumBoardFragment()).commit();
		// Running pending transactions at once creates the fragment's view now, so `findViewById`
		// does not return null.
		host.getSupportFragmentManager().executePendingTransactions();
		return (ExpandableListView) host.findViewById(R.id.forum_board_list);
	}

	private static boolean progressShowing() {
		// Any `ProgressDialog` that is still showing counts, whichever screen opened it.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void boardFragmentOpensTheTappedBoard() {
		ExpandableListView boards = boardFragment();
		waitFor("the boards", () -> boards.getExpandableListAdapter() != null && boards.getCount() == 6);
		boards.performItemClick(null, 4, 0);
		Intent board = started();
		assertEquals("21", board.getStringExtra("bid"));
		assertEquals("病理诊断", board.getStringExtra("title"));
	}

	@Test
	public void failedBoardListsCloseTheirProgress() {
		// The failure stays set for both screens below, since nothing resets the server between
		// them.
		server.fail("forumBoard", 500);
		forum();
		waitFor("the forum tab's failure", () -> !progressShowing() && "加载失败, 请重试".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toast keeps the first screen's failure toast from satisfying the second
		// wait.
		ShadowToast.reset();
		boardFragment();
		waitFor("the board fragment's failure", () -> !progressShowing() && "加载失败, 请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedFavoritePagesLeaveTheListUsable() {
		View forum = forum();
		((TabHost) forum.findViewById(R.id.tabhost)).setCurrentTabByTag("forum_tab1");
		PullToRefreshListView pull = (PullToRefreshListView) forum.findViewById(R.id.favorites_list);
		ListView favorites = pull.getRefreshableView();
		login("zhangsan", "123456");
		// 25 added favorites make more than one page, so the first pull gives 20 rows and a
		// footer.
		addBoardFavorites();
		pullTop(pull);
		waitFor("a page of favorites", () -> rows(favorites) == 20 && !refreshing(favorites));
		TextView foot = foot(favorites);

		// With a 500 status set, the footer tap and the double tap below both meet a failing page
		// request.
		server.fail("favorites", 500);
		// the stand-in answers nothing while its lock is held, so the failed page lands only after the tap
		synchronized (server) {
			foot.performClick();
			tapLastRow(favorites); // the footer row, while its text waits and takes no taps
		}
		// The footer must still be on screen after being tapped twice during the failed load.
		assertTrue(foot.isShown());
		waitFor("the footer again", () -> footReady(foot));
		// A pull made while requests still fail must also end its refresh.
		pullTop(pull);
		waitFor("the failed pull to end", () -> !refreshing(favorites));

		server.reset();
		addBoardFavorites();
		pullTop(pull);
		waitFor("page 1 again", () -> !refreshing(favorites));
		// 20 rows, not more, shows the repaired pull replaced the page rather than adding to it.
		assertEquals(20, rows(favorites));
	}

	/** 25 more board favorites of zhangsan, newer than the seed's. */
	private static void addBoardFavorites() {
		for (int i = 0; i < 25; i++) {
			// Each row gets its own `favid` from 50 and an `addtime` that rises with `i`, all
			// pointing at board "12".
			server.table("favorites").add(JSONObject.parseObject("{\"favid\":\"" + (50 + i) + "\",\"uid\":\"1\",\"objectId\":\"12\",\"objectType\":\"1\","
					+ "\"title\":\"临床免疫\",\"addtime\":" + (1716000000 + i) + ",\"state\":\"0\"}"));
		}
	}
}
