package com.normenix.alabmed.activity.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.guide.GuideListActivity;
import com.normenix.alabmed.activity.more.SettingActivity;
import com.normenix.alabmed.cache.PathFavorite;
import com.normenix.alabmed.model.MedicalDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The knowledge tab (MainTabs tab2): categories, their entries, the details, favorites and corrections. */
public class PathTest extends PathTestBase {

	@Test
	public void tabsOpenTheirCategories() {
		Activity tabs = tab("tab2");
		ExpandableListView products = (ExpandableListView) tabs.findViewById(R.id.path_tab1);
		// In the products list, flat position 0 is 临床生化 and position 1 is 分子诊断; the list screen
		// opens with type 1 and category 2.
		products.performItemClick(null, 1, 0); // 分子诊断 has no sub-categories: its list opens
		assertList(started(), PathListActivity.class, 1, 2);
		// Once group 0 expands, its children take positions 1 onward, so position 2 is its second
		// child, category 12.
		products.performItemClick(null, 0, 0); // 临床生化 expands instead
		products.performItemClick(null, 2, 0); // its second child, 肾功能
		assertList(started(), PathListActivity.class, 1, 12);
		((ListView) tabs.findViewById(R.id.path_tab2)).performItemClick(null, 1, 0);
		assertList(started(), PathListActivity.class, 2, 22);
		((ListView) tabs.findViewById(R.id.path_tab3)).performItemClick(null, 0, 0);
		assertList(started(), PathListActivity.class, 4, 41);
		((ListView) tabs.findViewById(R.id.path_tab4)).performItemClick(null, 1, 0);
		Intent guides = started();
		assertEquals(GuideListActivity.class.getName(), guides.getComponent().getClassName());
		assertEquals(32, guides.getIntExtra("category_id", -1));
	}

	@Test
	public void categoryListsItsEntries() {
		((ListView) tab("tab2").findViewById(R.id.path_tab2)).performItemClick(null, 0, 0);
		Activity list = open(started());
		ListView rows = (ListView) list.findViewById(R.id.path_listview);
		// The department category holds one entry, whose title and detail id are checked next.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("病毒性肝炎", ((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.path_list_item_title)).getText().toString());
		rows.performItemClick(null, 0, 0);
		Intent detail = started();
		assertEquals(PathInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("type", 0));
		assertEquals(2101, ((MedicalDetail) detail.getSerializableExtra("detail")).id);

		// a category without entries says so
		open(new Intent(app, PathListActivity.class).putExtra("category_id", 1).putExtra("title", "临床生化"));
		// An empty category shows only a toast, not an empty list.
		assertEquals("no data", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void departmentDetailFavoriteAndCorrection() {
		MedicalDetail disease = MyApplication.getDb().getMedicalDetail(21, 2101, 0);
		// A blank therapy field makes the test expect the placeholder "无" in the last section.
		disease.therapy = "";
		// as search and favorites open it: no objectType
		Activity info = open(new Intent(app, PathInfoActivity.class).putExtra("detail", disease).putExtra("type", 2));
		ExpandableListView sections = (ExpandableListView) info.findViewById(R.id.path_info_listview);
		ExpandableListAdapter adapter = sections.getExpandableListAdapter();
		// A department entry has six sections, and the last one is expanded on open.
		assertEquals(6, adapter.getGroupCount());
		assertTrue(sections.isGroupExpanded(5));
		assertEquals("疾病介绍", text(adapter.getGroupView(0, true, null, sections), R.id.path_info_parent_title));
		assertEquals("由肝炎病毒引起的以肝脏炎症为主的传染病。",
				text(adapter.getChildView(0, 0, true, null, sections), R.id.path_info_child_text));
		assertEquals("疾病治疗", text(adapter.getGroupView(5, true, null, sections), R.id.path_info_parent_title));
		assertEquals("无", text(adapter.getChildView(5, 0, true, null, sections), R.id.path_info_child_text));

		info.findViewById(R.id.actionbar_right_btn).performClick();
		assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());
		// The favorite stores the entry's type, "2", from the type extra.
		assertEquals("2", PathFavorite.getInstance(app).getFavoriteMap().get("21_2101"));
		info.findViewById(R.id.actionbar_right_btn).performClick();
		// A second tap removes the favorite, so the button toggles.
		assertFalse(PathFavorite.getInstance(app).contains("21_2101"));

		assertCorrection(info, 2101, "2");
	}

	@Test
	public void sampleDetailInTheSetFontSize() {
		// Picks the large font in settings before the tab opens, so the detail text should come
		// out at size 20.
		start(SettingActivity.class).findViewById(R.id.setting_font_large).performClick();
		((ListView) tab("tab2").findViewById(R.id.path_tab3)).performItemClick(null, 0, 0);
		Activity list = open(started());
		((ListView) list.findViewById(R.id.path_listview)).performItemClick(null, 0, 0);
		Intent intent = started();
		assertEquals(PathInfo2Activity.class.getName(), intent.getComponent().getClassName());
		intent.removeExtra("objectType"); // as search and favorites open it
		Activity info = open(intent);
		TextView content = (TextView) info.findViewById(R.id.path_info_child_text);
		assertTrue(content.getText().toString().startsWith("使用无抗凝剂或含分离胶的真空管采血"));
		// The 0.01 tolerance allows for float rounding in the text size.
		assertEquals(20f, content.getTextSize(), 0.01f);

		info.findViewById(R.id.actionbar_right_btn).performClick();
		assertEquals("4", PathFavorite.getInstance(app).getFavoriteMap().get("41_4101"));
		assertCorrection(info, 4101, "4");
	}

	@Test
	public void favoritesStopAtFifty() {
		// Fills the favorites up to the limit of 50 with other ids, so the next add has to be
		// refused.
		for (int i = 0; i < 50; i++) {
			PathFavorite.getInstance(app).addFavorite("11_" + (1000 + i), "1");
		}
		Activity info = open(new Intent(app, PathInfoActivity.class)
				.putExtra("detail", MyApplication.getDb().getMedicalDetail(11, 101, 0)));
		ExpandableListView sections = (ExpandableListView) info.findViewById(R.id.path_info_listview);
		// a check product (the type a caller gives by default) has its own sections
		assertEquals("标本要求", text(sections.getExpandableListAdapter().getGroupView(1, true, null, sections),
				R.id.path_info_parent_title));
		info.findViewById(R.id.actionbar_right_btn).performClick();
		// At the limit the screen shows the store_fail message and adds nothing.
		assertEquals(app.getString(R.string.store_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(PathFavorite.getInstance(app).contains("11_101"));
	}

	/** The error link opens a correction, which reaches the server with the entry's id and type. */
	private void assertCorrection(Activity info, int id, String objectType) {
		// The error link starts the correction screen, and the test opens that started intent.
		info.findViewById(R.id.path_info_error_layout).performClick();
		Activity error = open(started());
		((EditText) error.findViewById(R.id.error_edit)).setText("参考值有误");
		error.findViewById(R.id.error_commit_btn).performClick();
		// The screen finishes only after the send, so waiting for isFinishing means the request is
		// complete.
		waitFor("the correction to be sent", error::isFinishing);
		// The newest correction is the last row in the server table.
		JSONObject sent = server.table("corrections").getJSONObject(server.table("corrections").size() - 1);
		assertEquals(String.valueOf(id), sent.getString("objectId"));
		assertEquals(objectType, sent.getString("objectType"));
		assertEquals("参考值有误", sent.getString("content"));
	}

	private static void assertList(Intent intent, Class<?> cls, int type, int categoryId) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The defaults of 0 and -1 make a missing extra fail the comparison instead of passing
		// unnoticed.
		assertEquals(type, intent.getIntExtra("type", 0));
		assertEquals(categoryId, intent.getIntExtra("category_id", -1));
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
