/*
 * Static helpers for the profile and post tests, built on AppTestBase's login, tab, started, open
 * and waitFor. ownProfile and profile open a profile and wait until its four tabs exist. tabList
 * then selects a tab and waits for that fragment's list to fill. row, shown and texts read lists
 * by building each adapter row and joining its texts, and follows checks the server's follows
 * table directly.
 */
package com.normenix.alabmed.activity.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.AppTestBase;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.more.PersonalActivity;



/** What the profile and message tests share: one's own profile reached from More, and reading lists. */
abstract class PersonalTestBase extends AppTestBase {

	/** The replies still on their way land in this test, not in the next one. */
	/** zhangsan (uid 1) logs in and opens his profile from the More tab; waits for its tabs. */
	static PersonalActivity ownProfile() {
		login("zhangsan", "123456");
		Activity more = tab("tab5");
		// Row 0 of More's personal list opens one's own profile.
		shadowOf((ListView) more.findViewById(R.id.personal_list)).performItemClick(0);
		return profile(started());
	}

	static PersonalActivity profile(android.content.Intent intent) {
		PersonalActivity p = (PersonalActivity) open(intent);
		TabHost tabs = (TabHost) p.findViewById(R.id.tabhost);
		// The profile loads asynchronously, and its tabs exist only once the TabWidget holds all
		// four.
		waitFor("the profile", () -> tabs.getTabWidget() != null && tabs.getTabWidget().getTabCount() == 4);
		return p;
	}

	/** The profile's list on tab n (0-3), once it shows more than its header. */
	static ListView tabList(PersonalActivity p, int n) {
		((TabHost) p.findViewById(R.id.tabhost)).setCurrentTab(n);
		// A one-element array lets the waiting lambda hand the found list back.
		ListView[] list = new ListView[1];
		waitFor("tab " + n, () -> {
			// Tab n's fragment is tagged "tab" plus n + 1; for example, tab 3 is "tab4".
			android.support.v4.app.Fragment f = p.getSupportFragmentManager().findFragmentByTag("tab" + (n + 1));
			// Before the fragment is created, or before it has a view, the lookup yields null and
			// the wait goes on.
			View v = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.post_list);
			list[0] = v == null ? null : ((PullToRefreshListView) v).getRefreshableView();
			// The header row is always there, so at least two rows are needed; a tab whose list
			// stays empty is never returned.
			return list[0] != null && list[0].getCount() > 1;
		});
		return list[0];
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The list's rows with the given text, by position, as shown. */
	static int row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// Each position is rendered anew and matched by substring against all its texts.
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		// Callers test for absence with a negative result.
		return -1;
	}

	/** The texts of every row, as shown. */
	static String shown(ListView list) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are joined with '|', so a substring check can match across rows only if it
			// contains '|'.
			all.append(texts(list.getAdapter().getView(i, null, list))).append('|');
		}
		return all.toString();
	}

	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Children are read recursively and joined by spaces. A view that is neither a
				// TextView nor a ViewGroup adds an empty string.
				all.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
			}
		}
		return all.toString();
	}

	/** Whether uid follows followuid on the stand-in. */
	static boolean follows(String uid, String followuid) {
		return server.table("follows").stream().anyMatch(f -> uid.equals(((JSONObject) f).getString("uid"))
				&& followuid.equals(((JSONObject) f).getString("followuid")));
	}
}
