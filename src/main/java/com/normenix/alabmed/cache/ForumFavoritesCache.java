/*
 * Provides one shared favorites cache backed by the "forumFavoriteCache" file, built lazily on the
 * first request with the context passed then.
 */
package com.normenix.alabmed.cache;

import android.content.Context;

public class ForumFavoritesCache extends AbstractFavoritesCache {

	public static final String CACHE_NAME = "forumFavoriteCache";
	private static ForumFavoritesCache instance;

	private ForumFavoritesCache(Context context) {
		super(context, CACHE_NAME);
	}

	public static ForumFavoritesCache getInstance(Context context) {
		if (instance == null) {
			instance = new ForumFavoritesCache(context);
		}
		return instance;
	}
}
