package com.normenix.alabmed.activity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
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
import com.normenix.alabmed.activity.path.PathInfo2Activity;
import com.normenix.alabmed.activity.path.PathListActivity;
import com.normenix.alabmed.cache.ForumFavoritesCache;
import com.normenix.alabmed.cache.NewsFavoritesCache;
import com.normenix.alabmed.db.DBHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MoreTabTest extends CoreTestBase {
	/** MoreActivity's rows, in order. */
	private static final int PERSONAL = 0, FEEDBACK = 4, ABOUT = 5, UPDATE_DATA = 6;

	private static Activity row(Activity more, int position) {
		shadowOf((ListView) more.findViewById(R.id.personal_list)).performItemClick(position);
		return position == UPDATE_DATA ? null : open(started());
	}

	private static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return started();
	}

	@Test
	public void rowsOpenTheirScreensHeaderShowsUserAndLogoutClearsUserAndFavorites() {
		Activity more = tab("tab5");
		assertEquals("用户登录", ((TextView) more.findViewById(R.id.credit)).getText().toString());
		assertEquals(LoginActivity.class.getName(), click(more, R.id.credit).getComponent().getClassName());

		login("zhangsan", "123456");
		NewsFavoritesCache.getInstance(app).addFavorites("102", "1");
		more = tab("tab5");
		assertEquals("张三", ((TextView) more.findViewById(R.id.credit)).getText().toString());
		Class<?>[] screens = { PersonalActivity.class, FavoriteTabsActivity.class, NewsTabsActivity.class,
				SettingActivity.class, ErrorActivity.class, AboutUsActivity.class, null, SearchActivity.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				shadowOf((ListView) more.findViewById(R.id.personal_list)).performItemClick(i);
				Intent intent = started();
				assertEquals(screens[i].getName(), intent.getComponent().getClassName());
				if (i == PERSONAL) {
					assertEquals("1", intent.getStringExtra("uuid"));
				} else if (i == FEEDBACK) {
					assertEquals(ErrorActivity.TYPE_FEEDBACK, intent.getIntExtra("type", 0));
				}
			}
		}

		more.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		assertFalse(MyApplication.userConfig.isLogin());
		assertTrue(ForumFavoritesCache.getInstance(app).getFavorites().isEmpty());
		assertTrue(NewsFavoritesCache.getInstance(app).getFavorites().isEmpty());
		assertEquals("用户登录", ((TextView) more.findViewById(R.id.credit)).getText().toString());
	}

	@Test
	public void fontSizeIsWhatDetailsUseAndSmallImageModeIsWhatImagesFollow() throws Exception {
		BufferedImage big = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(big, "png", png);
		server.putFile("/img/avatar1.png", png.toByteArray());
		login("zhangsan", "123456");
		ImageView portrait = tab("tab5").findViewById(R.id.portrait);
		waitFor("the small portrait", () -> portrait.getDrawable() instanceof BitmapDrawable);
		int small = ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth();

		Activity setting = row(tab("tab5"), 3);
		setting.findViewById(R.id.setting_font_large).performClick();
		setting.findViewById(R.id.setting_toggle).performClick();
		ImageView full = tab("tab5").findViewById(R.id.portrait);
		waitFor("the full portrait", () -> full.getDrawable() instanceof BitmapDrawable);
		int large = ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth();
		assertEquals(160, small);
		assertTrue(small + " < " + large, large > small);

		Intent detail = new Intent(app, PathInfo2Activity.class);
		detail.putExtra("detail", MyApplication.getDb().getMedicalDetail(41, 4101, 0));
		TextView text = start(PathInfo2Activity.class, detail).findViewById(R.id.path_info_child_text);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, app.getResources().getDisplayMetrics()),
				text.getTextSize(), 0.01);
	}

	@Test
	public void aboutAndContactRowsStartTheirIntents() {
		Activity about = row(tab("tab5"), ABOUT);
		assertEquals("market://details?id=com.normenix.alabmed", click(about, R.id.more_score).getDataString());
		Intent intro = click(about, R.id.more_introduce);
		assertEquals(WebBrowser.class.getName(), intro.getComponent().getClassName());
		assertTrue(intro.getStringExtra("url").endsWith("/Html/introduce"));
		assertEquals(Notification.class.getName(), click(about, R.id.more_notification).getComponent().getClassName());
		assertEquals(WebBrowser.class.getName(), click(about, R.id.more_declaration).getComponent().getClassName());

		Activity contact = open(click(about, R.id.more_contact));
		assertEquals(ContactUsActivity.class, contact.getClass());
		assertEquals("http://www.company.example/", click(contact, R.id.about_url).getDataString());
		assertEquals("tel:000-00000000", click(contact, R.id.about_phone).getDataString());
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
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(2);
		Intent detail = started();
		assertEquals(NotificationDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("系统维护通知", ((TextView) open(detail).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void feedbackAndCorrectionAreSentAndStored() {
		login("zhangsan", "123456");
		Activity feedback = row(tab("tab5"), FEEDBACK);
		feedback.findViewById(R.id.error_commit_btn).performClick();
		toast("请先填写内容");
		type(feedback, R.id.error_edit, "希望增加夜间模式");
		feedback.findViewById(R.id.error_commit_btn).performClick();
		toast("提交成功,感谢您的反馈！");
		assertTrue(feedback.isFinishing());
		JSONObject sent = (JSONObject) server.table("feedback").get(0);
		assertEquals("1", sent.getString("uid"));
		assertEquals("希望增加夜间模式", sent.getString("content"));

		Intent detail = new Intent(app, PathInfo2Activity.class);
		detail.putExtra("detail", MyApplication.getDb().getMedicalDetail(41, 4101, 0));
		detail.putExtra("objectType", 4);
		Activity correct = open(click(start(PathInfo2Activity.class, detail), R.id.path_info_error_layout));
		type(correct, R.id.error_edit, "保存温度应为2-8℃");
		correct.findViewById(R.id.error_commit_btn).performClick();
		toast("提交成功,感谢您的纠错！");
		JSONObject fix = (JSONObject) server.table("corrections").get(0);
		assertEquals("4101", fix.getString("objectId"));
		assertEquals("4", fix.getString("objectType"));
		assertEquals("保存温度应为2-8℃", fix.getString("content"));
	}

	@Test
	public void updateDataStoresTheChangesThatTheKnowledgeTabThenShows() {
		Activity more = tab("tab5");
		row(more, UPDATE_DATA);
		toast("数据更新完成");
		assertTrue(MyApplication.appConfig.getLastUpdateTime() > 1420070400);

		MainTabs main = (MainTabs) more.getParent();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("tab2");
		ExpandableListView groups = main.getLocalActivityManager().getActivity("tab2").findViewById(R.id.path_tab1);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		int last = adapter.getGroupCount() - 1;
		assertTrue(adapter.getGroup(last).toString().contains("新增检验项目"));
		groups.performItemClick(null, last, adapter.getGroupId(last));
		Intent list = started();
		assertEquals(PathListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(9001, list.getIntExtra("category_id", 0));
		assertEquals(2, ((ListView) open(list).findViewById(R.id.path_listview)).getAdapter().getCount());
	}
}
