package com.normenix.alabmed.activity.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.guide.GuideInfoActivity;
import com.normenix.alabmed.activity.interactive.ForumReplyActivity;
import com.normenix.alabmed.activity.more.FavoriteTabsActivity;
import com.normenix.alabmed.activity.more.NewsInfoActivity;
import com.normenix.alabmed.cache.GuideFavorite;
import com.normenix.alabmed.cache.PathFavorite;
import com.normenix.alabmed.model.MedicalDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** My favorites (More tab): guides and entries from the device, forum posts and news from the server. */
public class FavoriteTest extends PathTestBase {

	@Test
	public void deviceFavoritesOpenTheirEntries() {
		// Favorites are keyed as category_id; for guides the value is a title, and for entries it
		// is the entry type as a string.
		GuideFavorite.getInstance(app).addFavorite("31_3101", "血清学检验质量控制指南");
		GuideFavorite.getInstance(app).addFavorite("31_3199", "已下架的指南"); // gone from the database: left out
		PathFavorite.getInstance(app).addFavorite("21_2101", "2");
		PathFavorite.getInstance(app).addFavorite("41_4101", "4");
		FavoriteTabsActivity favorites = favorites().get();

		ListView guides = (ListView) favorites.findViewById(R.id.guide_favorites);
		// Only one guide row shows, because the second key has no matching database entry.
		assertEquals(1, guides.getAdapter().getCount());
		guides.performItemClick(null, 0, 0);
		Intent guide = started();
		assertEquals(GuideInfoActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(3101, ((MedicalDetail) guide.getSerializableExtra("detail")).id);

		ExpandableListView entries = (ExpandableListView) favorites.findViewById(R.id.pathway_favorites);
		// Both groups are expanded, so the flat positions run 0 group, 1 its child, 2 group, 3 its
		// child. That is why positions 1 and 3 open the two entries.
		assertEquals(2, entries.getExpandableListAdapter().getGroupCount()); // 科室, 标本
		entries.performItemClick(null, 1, 0);
		Intent department = started();
		assertEquals(PathInfoActivity.class.getName(), department.getComponent().getClassName());
		assertEquals(2, department.getIntExtra("type", 0));
		entries.performItemClick(null, 3, 0);
		assertEquals(PathInfo2Activity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void forumFavoritesAfterLoginListAndDelete() {
		ActivityController<FavoriteTabsActivity> favorites = favorites();
		// Switching to the forum tab while logged out brings up a dialog that offers the login;
		// confirm() accepts it.
		tab(favorites, "forum"); // logged out: offers the login
		confirm();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		login("zhangsan", "123456");
		// Pausing and resuming makes the screen load the forum favorites again, now as the
		// logged-in user.
		favorites.pause().resume();

		ListView forum = (ListView) favorites.get().findViewById(R.id.forum_favorites);
		waitFor("the forum favorites", () -> forum.getAdapter() != null && forum.getAdapter().getCount() == 1);
		forum.performItemClick(null, 0, 0);
		Intent post = started();
		assertEquals(ForumReplyActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("201", post.getStringExtra("objectId"));

		// The listener must report the long press as handled; the confirm that follows sends the
		// delete.
		assertTrue(forum.getOnItemLongClickListener().onItemLongClick(forum, null, 0, 0));
		confirm();
		waitFor("the favorite to go", () -> forum.getAdapter().getCount() == 0);
		// The server must no longer hold the favorite whose favid is "1".
		assertTrue(server.table("favorites").stream().noneMatch(f -> "1".equals(((JSONObject) f).getString("favid"))));

		// back on the screen, the empty list shows its placeholder, which opens nothing
		favorites.pause().resume();
		// An empty result is shown as a placeholder row added through a header, so the adapter
		// turns into a HeaderViewListAdapter.
		waitFor("the placeholder", () -> forum.getAdapter() instanceof HeaderViewListAdapter);
		forum.performItemClick(null, 0, 0);
		// Idling the main looper runs any posted click work, so a start it queued would be
		// recorded before the check.
		ShadowLooper.idleMainLooper();
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void newsFavoritesListOpenAndDelete() {
		login("zhangsan", "123456");
		ActivityController<FavoriteTabsActivity> favorites = favorites();
		tab(favorites, "news");
		ListView news = (ListView) favorites.get().findViewById(R.id.news_favorites);
		waitFor("the news favorites", () -> news.getAdapter() != null && news.getAdapter().getCount() == 1);
		news.performItemClick(null, 0, 0);
		assertEquals(NewsInfoActivity.class.getName(), started().getComponent().getClassName());

		// the long press is taken by the delete dialog alone
		assertTrue(news.getOnItemLongClickListener().onItemLongClick(news, null, 0, 0));
		confirm();
		waitFor("the favorite to go", () -> news.getAdapter().getCount() == 0);
		// The delete must reach the server table, not only the list on screen.
		assertEquals(0, server.table("newsFavorites").size());
	}

	/** My favorites, opened from the More tab. */
	private static ActivityController<FavoriteTabsActivity> favorites() {
		((ListView) tab("tab5").findViewById(R.id.personal_list)).performItemClick(null, 1, 0);
		// Builds the favorites screen from the intent the More list started; setup() runs it
		// through create, start and resume.
		return Robolectric.buildActivity(FavoriteTabsActivity.class, started()).setup();
	}

	/**
	 * Selects a favorites tab by its tag, as a tap on the tab would.
	 */
	private static void tab(ActivityController<FavoriteTabsActivity> favorites, String tag) {
		((TabHost) favorites.get().findViewById(R.id.tabhost)).setCurrentTabByTag(tag);
	}

}
