/*
 * Offers static helpers that read a pull list's inner `ListView`, its data rows and its refresh
 * state, and that drive it as a user would. `pullTop` and `tapLastRow` run the main looper for
 * fixed times so the layout and the touch events take effect before the next check. `pickPicture`
 * answers the gallery request a screen has just made, so it must follow the tap that started it.
 * `last` reads the newest row of a `server` table.
 */
package com.normenix.alabmed.activity.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.AppTestBase;
import com.normenix.alabmed.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** What the forum and topic tests share: the pull lists, their data rows, a picked picture, the stand-in's last row. */
abstract class ForumTestBase extends AppTestBase {

	static ListView list(Activity a, int id) {
		// The id must belong to a `PullToRefreshListView`, or the cast fails.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The data rows a list shows (its header and footer rows left out). */
	static int rows(ListView l) {
		// For example, 22 adapter rows with one header and one footer give 20; with no adapter yet
		// the result is 0.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Whether the list's pull-to-refresh row shows a refresh in progress. */
	static boolean refreshing(ListView l) {
		// The first header is the pull row; its first child is visible only while a refresh runs.
		List<ListView.FixedViewInfo> headers = ReflectionHelpers.getField(l, "mHeaderViewInfos");
		return ((ViewGroup) headers.get(0).view).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	/** Scrolls the list to its top and pulls it down, as a user refreshes it. */
	static void pullTop(PullToRefreshListView pull) {
		pull.getRefreshableView().setSelection(0);
		// The scroll is given time to settle, because the pull only starts from the top of the
		// list.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		pull(pull, true);
		assertTrue(refreshing(pull.getRefreshableView()));
	}

	/** The text of the list's "more" footer row. */
	static TextView foot(ListView l) {
		// For the footer position, the adapter hands back the footer view itself, so taps reach
		// the live footer.
		return (TextView) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).findViewById(R.id.tv_next_ten);
	}

	/** Whether the "more" footer waits for a tap again, as before its request. */
	static boolean footReady(TextView foot) {
		// Both conditions must hold: the footer takes taps, and its label is back to the "more"
		// text.
		return foot.isClickable() && foot.getText().toString().equals(foot.getContext().getString(R.string.loading_more));
	}

	/** A finger taps the list's last row near its left edge, as laid out on screen. */
	static void tapLastRow(ListView l) {
		// Scrolling by a full height once per row always reaches the end, however tall the rows
		// are.
		for (int i = 0; i < l.getCount(); i++) {
			l.scrollListBy(l.getHeight());
		}
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The last visible position must be the footer, or the tap would land on a different row.
		assertEquals(l.getCount() - 1, l.getLastVisiblePosition());
		View row = l.getChildAt(l.getChildCount() - 1);
		// The tap lands halfway down the last row, 2 pixels from the left edge.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, y, 0));
		// The touch-up is followed by idling so the click posted by the list runs before the
		// caller checks.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** Hands the screen a picture as the gallery would: the result of its ACTION_GET_CONTENT request. */
	static void pickPicture(Activity screen) throws Exception {
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// The picked file holds the bytes of `/img/board1.png` taken from `server`.
		Files.write(png.toPath(), server.file("/img/board1.png"));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	static JSONObject last(String table) {
		JSONArray t = server.table(table);
		// An empty table has no last row, and index -1 fails.
		return t.getJSONObject(t.size() - 1);
	}
}
