package com.normenix.alabmed.activity.interactive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.model.ForumBoardChild;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class ForumBoardsTest extends ForumTestBase {

	private FragmentActivity page;

	/** The forum tab of the interactive page, as a user opens it. */
	private View forum() {
		page = (FragmentActivity) tab("tab4");
		((TabHost) page.findViewById(R.id.tabhost)).setCurrentTabByTag("tab2");
		waitFor("the forum tab", () -> page.getSupportFragmentManager().findFragmentByTag("tab2") != null
				&& page.getSupportFragmentManager().findFragmentByTag("tab2").getView() != null);
		return page.getSupportFragmentManager().findFragmentByTag("tab2").getView();
	}

	@Test
	public void boardsOpenAndAreFound() {
		View forum = forum();
		ExpandableListView boards = (ExpandableListView) forum.findViewById(R.id.forum_board_list);
		waitFor("the boards", () -> boards.getExpandableListAdapter() != null && boards.getCount() == 6);
		boards.performItemClick(null, 4, 0);
		Intent board = started();
		assertEquals("21", board.getStringExtra("bid"));
		assertEquals("病理诊断", board.getStringExtra("title"));

		AbsListView.OnScrollListener fling = ReflectionHelpers.getField(boards, "mOnScrollListener");
		fling.onScrollStateChanged(boards, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		EditText search = (EditText) forum.findViewById(R.id.forum_search_input);
		shadowOf(page).setCurrentFocus(search);
		search.setText("免疫");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) forum.findViewById(R.id.forum_search_list);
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
		pull(pull, true);
		waitFor("the favorite board", () -> favorites.getAdapter() != null && favorites.getAdapter().getCount() == 2);
		favorites.getOnItemLongClickListener().onItemLongClick(favorites, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the favorite to go", () -> server.table("favorites").size() == 1 && favorites.getAdapter().getCount() == 1);

		waitFor("the boards", () -> ((ExpandableListView) forum.findViewById(R.id.forum_board_list)).getCount() == 6);
		forum.findViewById(R.id.add_favorites_layout).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf((ListView) pick.findViewById(R.id.add_favorite_list)).performItemClick(3);
		waitFor("the new favorite", () -> favorites.getAdapter().getCount() == 2);
		assertEquals("微生物检验", ((ForumBoardChild) favorites.getAdapter().getItem(1)).title);
	}
}
