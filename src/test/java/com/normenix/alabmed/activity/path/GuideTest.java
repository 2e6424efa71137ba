package com.normenix.alabmed.activity.path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.guide.GuideInfoActivity;
import com.normenix.alabmed.cache.GuideFavorite;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The guide tab: a category's guides, read marks, the summary, its favorite and the original. */
public class GuideTest extends PathTestBase {

	@Test
	public void openedGuideLosesItsNewMark() {
		((ListView) tab("tab2").findViewById(R.id.path_tab4)).performItemClick(null, 0, 0);
		// Opens the guide list that the tap on the first category started.
		Activity list = open(started());
		ListView rows = (ListView) list.findViewById(R.id.guide_listview);
		assertEquals(2, rows.getAdapter().getCount());
		// Both guides start out marked as new.
		assertEquals(View.VISIBLE, newMark(rows, 0));
		assertEquals(View.VISIBLE, newMark(rows, 1));
		rows.performItemClick(null, 0, 0);
		Intent info = started();
		assertEquals(GuideInfoActivity.class.getName(), info.getComponent().getClassName());
		// Rows are rebuilt through getView, so this shows that only the opened guide lost its
		// mark.
		assertEquals(View.GONE, newMark(rows, 0));
		assertEquals(View.VISIBLE, newMark(rows, 1));
	}

	@Test
	public void originalDownloadsAfterLoginAndOpens() throws Exception {
		Activity info = open(new Intent(app, GuideInfoActivity.class)
				.putExtra("detail", MyApplication.getDb().getMedicalDetail(31, 3101, 3)));
		assertEquals("血清学检验质量控制指南", ((TextView) info.findViewById(R.id.guide_info_title)).getText().toString());
		info.findViewById(R.id.actionbar_right_btn).performClick();
		// The action bar button stores the guide under its category_id key.
		assertTrue(GuideFavorite.getInstance(app).contains("31_3101"));

		TextView download = (TextView) info.findViewById(R.id.guide_info_download);
		assertEquals("原文下载", download.getText().toString());
		info.findViewById(R.id.guide_info_download_layout).performClick(); // logged out: offers the login
		confirm();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		login("zhangsan", "123456");

		info.findViewById(R.id.guide_info_download_layout).performClick();
		synchronized (server) { // the stand-in answers nothing until this block ends
			// Confirming inside the lock starts the download, which cannot complete yet, so the
			// in-progress state can be checked.
			confirm();
			// while it downloads, a tap on the row starts no second download
			assertFalse(info.findViewById(R.id.guide_info_download_layout).isClickable());
		}
		// The label switches from the download text to the read text once the file is saved.
		waitFor("the download", () -> "阅读原文".equals(download.getText().toString()));
		// The row becomes tappable again after the download finishes.
		assertTrue(info.findViewById(R.id.guide_info_download_layout).isClickable());
		File file = new File(MyApplication.getCacheDirectroy(), "31_3101.pdf");
		// The cached file is named category_id.pdf and must match the server's bytes exactly.
		assertArrayEquals(server.file("/Uploads/guide/3101.pdf"), Files.readAllBytes(file.toPath()));
		// With the file present, a tap opens it instead of downloading it again.
		info.findViewById(R.id.guide_info_download_layout).performClick();
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(file.getPath(), view.getData().getPath());
	}


	private static int newMark(ListView rows, int position) {
		// Builds the row afresh, so the mark reflects the current read state rather than a stale
		// view.
		return rows.getAdapter().getView(position, null, rows).findViewById(R.id.guide_list_item_new_icon).getVisibility();
	}
}
