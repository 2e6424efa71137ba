package com.normenix.alabmed.activity.path;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.normenix.alabmed.AppTestBase;
import com.normenix.alabmed.cache.ForumFavoritesCache;
import com.normenix.alabmed.cache.GuideFavorite;
import com.normenix.alabmed.cache.NewsFavoritesCache;
import com.normenix.alabmed.cache.PathFavorite;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the knowledge base tests share. The favorites caches are singletons holding the preferences of
 * the application they were first made with; each test has a new application, so each test starts
 * them again, as a new process would.
 */
public abstract class PathTestBase extends AppTestBase {
	@Before
	public void newFavoriteCaches() {
		for (Class<?> cache : new Class<?>[] { PathFavorite.class, GuideFavorite.class, ForumFavoritesCache.class,
				NewsFavoritesCache.class }) {
			ReflectionHelpers.setStaticField(cache, "instance", null);
		}
	}

	/** Answers the dialog on screen with its positive button. */
	protected static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
