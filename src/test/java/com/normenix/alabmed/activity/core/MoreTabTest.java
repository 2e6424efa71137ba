/*
 * Tests for the More tab, tab5: its rows and header, logout, the small-image setting, the about
 * and contact intents, the bundled notices, feedback, and a data update read back by the knowledge
 * tab. row clicks a list row and opens the screen it starts, except the update row, which starts
 * none; click presses a view and returns the intent it launched. Results are checked through
 * started intents, the server's tables and the app's database.
 */
package com.normenix.alabmed.activity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.MainTabs;
import com.normenix.alabmed.activity.SearchActivity;
import com.normenix.alabmed.activity.common.WebBrowser;
import com.normenix.alabmed.activity.more.AboutUsActivity;
import com.normenix.alabmed.activity.more.ContactUsActivity;
import com.normenix.alabmed.activity.more.FavoriteTabsActivity;
import com.normenix.alabmed.activity.more.NewsTabsActivity;
import com.normenix.alabmed.activity.more.Notification;
import com.normenix.alabmed.activity.more.NotificationDetail;
import com.normenix.alabmed.activity.more.PersonalActivity;
import com.normenix.alabmed.activity.more.SettingActivity;
import com.normenix.alabmed.activity.path.ErrorActivity;
import com.normenix.alabmed.activity.path.PathListActivity;
import com.normenix.alabmed.cache.ForumFavoritesCache;
import com.normenix.alabmed.cache.NewsFavoritesCache;
import com.normenix.alabmed.db.DBHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MoreTabTest extends CoreTestBase {
	/** MoreActivity's rows, in order. */
	private static final int PERSONAL = 0, FEEDBACK = 4, ABOUT = 5, UPDATE_DATA = 6;

	/**
	 * The update row works in place, so waiting for an intent there would time out; every other
	 * row's intent is opened.
	 */
	private static Activity row(Activity more, int position) {
		shadowOf((ListView) more.findViewById(R.id.personal_list)).performItemClick(position);
		return position == UPDATE_DATA ? null : open(started());
	}

	/**
	 * Fails after waitFor's ten seconds if the click starts nothing.
	 */
	private static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return started();
	}

	@Test
	public void rowsOpenTheirScreensHeaderShowsUserAndLogoutClearsUserAndFavorites() {
		Activity more = tab("tab5");
		// Before login the header shows the login label, and clicking it opens LoginActivity.
		assertEquals("用户登录", ((TextView) more.findViewById(R.id.credit)).getText().toString());
		assertEquals(LoginActivity.class.getName(), click(more, R.id.credit).getComponent().getClassName());

		login("zhangsan", "123456");
		// A news favorite is added so the logout below can be seen to clear it.
		NewsFavoritesCache.getInstance(app).addFavorites("102", "1");
		more = tab("tab5");
		assertEquals("张三", ((TextView) more.findViewById(R.id.credit)).getText().toString());
		// Index i is row i; null marks the update row, skipped because it starts no activity.
		Class<?>[] screens = { PersonalActivity.class, FavoriteTabsActivity.class, NewsTabsActivity.class,
				SettingActivity.class, ErrorActivity.class, AboutUsActivity.class, null, SearchActivity.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				shadowOf((ListView) more.findViewById(R.id.personal_list)).performItemClick(i);
				Intent intent = started();
				assertEquals(screens[i].getName(), intent.getComponent().getClassName());
				// The personal row passes the user id as "uuid"; the feedback row passes its type.
				if (i == PERSONAL) {
					assertEquals("1", intent.getStringExtra("uuid"));
				} else if (i == FEEDBACK) {
					assertEquals(ErrorActivity.TYPE_FEEDBACK, intent.getIntExtra("type", 0));
				}
			}
		}

		more.findViewById(R.id.logout).performClick();
		// Confirms the logout dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		assertFalse(MyApplication.userConfig.isLogin());
		assertTrue(ForumFavoritesCache.getInstance(app).getFavorites().isEmpty());
		assertTrue(NewsFavoritesCache.getInstance(app).getFavorites().isEmpty());
		// The same screen instance shows the login label again.
		assertEquals("用户登录", ((TextView) more.findViewById(R.id.credit)).getText().toString());
	}

	@Test
	public void imagesFollowTheSmallImageModeSetting() throws Exception {
		// A 640 by 480 PNG made in memory.
		BufferedImage big = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(big, "png", png);
		// a picture no earlier screen has cached
		server.putFile("/img/portrait-large.png", png.toByteArray());
		// Points the user's image at the new file, so the portrait must be fetched from the
		// server.
		server.table("users").getJSONObject(0).put("image", server.host() + "/img/portrait-large.png");
		login("zhangsan", "123456");
		ImageView small = tab("tab5").findViewById(R.id.portrait);
		// In small image mode the bitmap is 160 pixels wide; after the toggle it must be wider.
		waitFor("the portrait at thumbnail size", () -> width(small) == 160);

		// Row 3 is the settings screen; its toggle switches the mode, then a new tab5 loads the
		// portrait again.
		row(tab("tab5"), 3).findViewById(R.id.setting_toggle).performClick();
		ImageView full = tab("tab5").findViewById(R.id.portrait);
		waitFor("the portrait at full size", () -> width(full) > 160);
	}

	private static int width(ImageView view) {
		// 0 until a BitmapDrawable is set, so the waits keep polling.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	/** The page at the URL as the product's host serves it. */
	private static String page(String url) throws Exception {
		// Fetched over a real connection and decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void aboutAndContactRowsStartTheirIntents() throws Exception {
		Activity about = row(tab("tab5"), ABOUT);
		assertEquals("market://details?id=com.normenix.alabmed", click(about, R.id.more_score).getDataString());
		Intent intro = click(about, R.id.more_introduce);
		assertEquals(WebBrowser.class.getName(), intro.getComponent().getClassName());
		assertTrue(intro.getStringExtra("url").endsWith("/Html/introduce"));
		// The page behind the intro URL is fetched from the server and its text checked.
		assertTrue(page(intro.getStringExtra("url")).contains("公司介绍"));
		assertEquals(Notification.class.getName(), click(about, R.id.more_notification).getComponent().getClassName());
		Intent privacy = click(about, R.id.more_declaration);
		assertEquals(WebBrowser.class.getName(), privacy.getComponent().getClassName());
		assertTrue(page(privacy.getStringExtra("url")).contains("隐私政策"));

		Activity contact = open(click(about, R.id.more_contact));
		assertEquals(ContactUsActivity.class, contact.getClass());
		assertEquals("http://www.company.example/", click(contact, R.id.about_url).getDataString());
		assertEquals("tel:000-00000000", click(contact, R.id.about_phone).getDataString());
		// The email button opens a chooser rather than a single app.
		assertEquals(Intent.ACTION_CHOOSER, click(contact, R.id.about_email).getAction());
		Intent wechat = click(contact, R.id.about_wechat);
		assertEquals("com.tencent.mm", wechat.getPackage());
		assertEquals("http://weixin.qq.com/r/ACCOUNT_ID_PLACEHOLDER", wechat.getDataString());
	}

	@Test
	public void announcementsListTheBundledNotices() {
		DBHelper.importDb();
		Activity about = row(tab("tab5"), ABOUT);
		Activity notices = open(click(about, R.id.more_notification));
		ListView list = notices.findViewById(R.id.notification_list);
		// Three notices are listed; clicking the third opens its detail, which shows its title.
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(2);
		Intent detail = started();
		assertEquals(NotificationDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("系统维护通知", ((TextView) open(detail).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void feedbackIsRefusedEmptyThenSentAndStored() {
		login("zhangsan", "123456");
		Activity feedback = row(tab("tab5"), FEEDBACK);
		feedback.findViewById(R.id.error_commit_btn).performClick();
		toast("请先填写内容");
		type(feedback, R.id.error_edit, "希望增加夜间模式");
		feedback.findViewById(R.id.error_commit_btn).performClick();
		toast("提交成功,感谢您的反馈！");
		assertTrue(feedback.isFinishing());
		// The server recorded the feedback with the logged-in user's id and the typed text.
		JSONObject sent = (JSONObject) server.table("feedback").get(0);
		assertEquals("1", sent.getString("uid"));
		assertEquals("希望增加夜间模式", sent.getString("content"));
	}

	@Test
	public void updateDataStoresTheChangesThatTheKnowledgeTabThenShows() {
		Activity more = tab("tab5");
		// The parent is the MainTabs group, answered through the RealParent shadow.
		MainTabs main = (MainTabs) more.getParent();
		TabHost host = (TabHost) main.findViewById(R.id.tabhost);
		host.setCurrentTabByTag("tab2"); // the knowledge tab has shown its lists before the update
		// Back on tab5 so the update row is clicked from the More screen.
		host.setCurrentTabByTag("tab5");
		row(more, UPDATE_DATA);
		toast("数据更新完成");
		// The update stored a last-update time later than this value.
		assertTrue(MyApplication.appConfig.getLastUpdateTime() > 1420070400);
		// Search now finds item 90002 that the update added.
		assertTrue(MyApplication.getDb().search("炎症", 1, 0).stream().anyMatch(m -> m.id == 90002));

		host.setCurrentTabByTag("tab2");
		Activity knowledge = main.getLocalActivityManager().getActivity("tab2");
		ListView guides = knowledge.findViewById(R.id.path_tab4);
		// The last guide row is the category the update added.
		assertTrue(guides.getAdapter().getItem(guides.getCount() - 1).toString().contains("新增指南分类"));
		ExpandableListView groups = knowledge.findViewById(R.id.path_tab1);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		int last = adapter.getGroupCount() - 1;
		assertTrue(adapter.getGroup(last).toString().contains("新增检验项目"));
		// Clicking the new group opens PathListActivity with category_id 9001, whose list shows 2
		// rows.
		groups.performItemClick(null, last, adapter.getGroupId(last));
		Intent list = started();
		assertEquals(PathListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(9001, list.getIntExtra("category_id", 0));
		assertEquals(2, ((ListView) open(list).findViewById(R.id.path_listview)).getAdapter().getCount());
	}
}
