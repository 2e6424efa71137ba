package com.normenix.alabmed.activity.news;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.AppTestBase;
import com.normenix.alabmed.R;

/** What the home and news job tests share: lists, pulls, the popup menu. */
abstract class NewsTestBase extends AppTestBase {

	/**
	 * Unwraps the pull-to-refresh view to the ListView it holds, whose adapter carries the header
	 * and footer rows.
	 */
	static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	static ListView list(Activity screen, int id) {
		return list(screen.getWindow().getDecorView(), id);
	}

	/** The data rows a list shows (its header and footer rows left out). */
	static int rows(ListView list) {
		// With no adapter yet this gives 0; otherwise, for example, 12 adapter rows with one
		// header and one footer give 10 data rows.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of data row i, as the list would show it. */
	static View row(ListView list, int i) {
		// Data row i sits after the header rows, so i is shifted by the header count.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** Header row i (0 is the pull-to-refresh row). */
	static View header(ListView list, int i) {
		return ((HeaderViewListAdapter) list.getAdapter()).getView(i, null, list);
	}

	/** Taps the "more" footer row of the list. */
	static void more(ListView list) {
		// The footer is taken to be the adapter's last position, so this only works while the list
		// shows its "more" footer.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_next_ten).performClick();
	}

	/** The text of the list's "more" footer row. */
	static TextView footer(ListView list) {
		return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_next_ten);
	}

	/** Whether the pull-to-refresh row shows a refresh in progress. */
	static boolean refreshing(ListView list) {
		// The refresh indicator is the first child of the pull header; it is visible only while a
		// refresh runs.
		return ((ViewGroup) header(list, 0)).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	/** The list of the popup menu that is showing. */
	static ListView popupList() {
		// A popup lives in its own window, so every window's root view is searched, and only a
		// list that is actually shown counts.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			View list = v.findViewById(R.id.share_popup_listview);
			if (list != null && list.isShown()) {
				return (ListView) list;
			}
		}
		throw new AssertionError("no popup menu showing");
	}

	/** Adds n more articles of the news type (oldest last) to the stand-in. */
	static void addArticles(String type, int n) {
		for (int i = 0; i < n; i++) {
			// For type "1" and n = 2 the ids are "1910" and "1911", and addtime drops by one per
			// article, so each later one sorts older.
			String id = type + "9" + (10 + i);
			server.table("articles").add(new JSONObject().fluentPut("id", id).fluentPut("objectid", id)
					.fluentPut("type", type).fluentPut("title", "资讯" + id).fluentPut("content", "<p>内容" + id + "</p>")
					.fluentPut("image", "").fluentPut("state", "0").fluentPut("addtime", String.valueOf(1700000000 - i))
					.fluentPut("description", ""));
		}
	}

	/** The home tab with its first page loaded. */
	static Activity home() {
		Activity home = tab("tab1");
		ListView list = list(home, R.id.home_push_list);
		waitFor("the home page", () -> rows(list) == 10);
		return home;
	}
}
