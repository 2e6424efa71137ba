/*
 * Provides one shared favorites cache backed by the "newsFavoritesCache" file, built lazily on the
 * first request with the context passed then.
 */
package com.normenix.alabmed.cache;

import android.content.Context;

public class NewsFavoritesCache extends AbstractFavoritesCache {

	public static final String CACHE_NAME = "newsFavoritesCache";
	private static NewsFavoritesCache instance;

	private NewsFavoritesCache(Context context) {
		super(context, CACHE_NAME);
	}

	public static NewsFavoritesCache getInstance(Context context) {
		if (instance == null) {
			instance = new NewsFavoritesCache(context);
		}
		return instance;
	}

}
