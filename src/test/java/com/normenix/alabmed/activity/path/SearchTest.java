/*
 * Tests for the search screen, where the scope comes from the screen that opened it. The knowledge
 * tab searches entries but not guides, the guide list searches only guides, and the More tab
 * searches everything. Results arrive in pages of 20, with a "more" footer while rows are left,
 * and a new key starts again at page one. The search runs on a thread named "query", which must
 * end when the screen is destroyed.
 */
package com.normenix.alabmed.activity.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.SearchActivity;
import com.normenix.alabmed.activity.guide.GuideInfoActivity;
import com.normenix.alabmed.model.MedicalDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Search over the knowledge database, in the scope of the screen it is opened from. */
public class SearchTest extends PathTestBase {

	@Test
	public void pathwaySearchPagesOnAndLeavesGuidesOut() {
		tab("tab2").findViewById(R.id.actionbar_right_btn).performClick();
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, started()).setup();
		// Takes the screen through a full stop and restart before the first key is typed.
		screen.pause().stop().restart().start().resume(); // left and come back to before any search
		Activity search = screen.get();
		type(search, "血");
		// The second text replaces the first before any results are awaited, so the counts that
		// follow are for "血清".
		type(search, "血清");
		ListView list = waitForRows(search, 20);
		for (int i = 0; i < 20; i++) {
			// Type 3 never appears in this scope; the header count shifts each data row to its
			// list position.
			assertNotEquals(3, ((MedicalDetail) list.getItemAtPosition(list.getHeaderViewsCount() + i)).type);
		}
		more(search);
		// The second page brings the total to 23, one fewer than the More tab's 24, because the
		// guide is left out here.
		waitForRows(search, 23); // check products, departments and the sample; the guide is left out
		int department = position(list, 2);
		list.performItemClick(null, department, 0);
		Intent detail = started();
		assertEquals(PathInfoActivity.class.getName(), detail.getComponent().getClassName());
		// A department result opens its detail as type 2.
		assertEquals(2, detail.getIntExtra("type", 0));
	}

	@Test
	public void guideSearchFindsGuidesOnly() {
		((ListView) tab("tab2").findViewById(R.id.path_tab4)).performItemClick(null, 0, 0);
		open(started()).findViewById(R.id.actionbar_right_btn).performClick();
		Activity search = open(started());
		type(search, "血清");
		// Only one result matches from the guide list.
		ListView list = waitForRows(search, 1);
		list.performItemClick(null, position(list, 3), 0);
		Intent guide = started();
		assertEquals(GuideInfoActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(3101, ((MedicalDetail) guide.getSerializableExtra("detail")).id);
	}

	@Test
	public void searchFromMoreCoversAllAndANewKeyStartsOnPageOne() {
		ListView more = (ListView) tab("tab5").findViewById(R.id.personal_list);
		// Position 7 of the More list is the search entry.
		more.performItemClick(null, 7, 0); // 搜索
		Activity search = open(started());
		type(search, "血清");
		ListView list = waitForRows(search, 20);
		more(search);
		// The More tab scope adds the guide, giving 24 results in place of 23.
		waitForRows(search, 24);
		list.performItemClick(null, position(list, 3), 0);
		assertEquals(GuideInfoActivity.class.getName(), started().getComponent().getClassName());
		list.performItemClick(null, position(list, 4), 0);
		assertEquals(PathInfo2Activity.class.getName(), started().getComponent().getClassName());

		type(search, "功能");
		// A new key drops the paged rows: "功能" shows 18, and going back to "血清" shows its first
		// 20, not the 24 loaded earlier.
		waitForRows(search, 18);
		type(search, "血清");
		waitForRows(search, 20);
	}

	@Test
	public void closingTheSearchEndsItsQueryThread() {
		// Counts the query threads already running, so the check does not depend on other tests.
		long before = queryThreads();
		Robolectric.buildActivity(SearchActivity.class).setup().pause().stop().destroy();
		waitFor("the query thread to end", () -> queryThreads() == before);
	}

	private static long queryThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> "query".equals(t.getName())).count();
	}

	private static void type(Activity search, String keys) {
		((EditText) search.findViewById(R.id.search_edit)).setText(keys);
	}

	private static void more(Activity search) {
		ListView list = listOf(search);
		assertEquals(1, list.getFooterViewsCount());
		// Taps the "more" text in the last list position; the assertion above makes sure that
		// position really is the footer.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.tv_next_ten).performClick();
	}

	private static ListView listOf(Activity search) {
		return ((PullToRefreshListView) search.findViewById(R.id.search_listview)).getRefreshableView();
	}

	/** The result list, once it shows that many rows (and the "more" footer while rows are left). */
	private static ListView waitForRows(Activity search, int rows) {
		ListView list = listOf(search);
		waitFor(rows + " results", () -> {
			ListAdapter adapter = list.getAdapter();
			// Counts only the wrapped adapter's rows, so the header and the "more" footer are left
			// out of the number awaited.
			return adapter instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) adapter).getWrappedAdapter() != null
					&& ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() == rows;
		});
		return list;
	}

	/** The list position of the first result of that type. */
	private static int position(ListView list, int type) {
		// Scans the data rows only, skipping the header rows at the front and the footer rows at
		// the end.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			if (((MedicalDetail) list.getItemAtPosition(i)).type == type) {
				return i;
			}
		}
		throw new AssertionError("no result of type " + type);
	}
}
