package com.normenix.alabmed.activity.interactive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.AppTestBase;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/** What the forum and topic tests share: the pull lists, their data rows, a picked picture, the stand-in's last row. */
abstract class ForumTestBase extends AppTestBase {

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The data rows a list shows (its header and footer rows left out). */
	static int rows(ListView l) {
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Hands the screen a picture as the gallery would: the result of its ACTION_GET_CONTENT request. */
	static void pickPicture(Activity screen) throws Exception {
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Files.write(png.toPath(), server.file("/img/board1.png"));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	static JSONObject last(String table) {
		JSONArray t = server.table(table);
		return t.getJSONObject(t.size() - 1);
	}
}
