/*
 * Keeps one string per user id in a named private SharedPreferences file, so each user holds at
 * most one favorites value; subclasses choose the file name. Writes, removals and clearing go
 * through a PreferenceOperateUtils wrapper built over the same preferences.
 */
package com.normenix.alabmed.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmero.utils.resoperate.PreferenceOperateUtils;

import java.util.Map;

public abstract class AbstractFavoritesCache {
	protected SharedPreferences cache;
	protected PreferenceOperateUtils operateUtils;

	public AbstractFavoritesCache(Context context, String cacheName) {
		cache = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
		operateUtils = new PreferenceOperateUtils(context, cache);
	}

	public void addFavorites(String userId, String id) {
		operateUtils.setString(userId, id);
	}

	public void delFavorites(String userId) {
		operateUtils.remove(userId);
	}

	public String getFavorites(String userId, String defValue) {
		return operateUtils.getString(userId, defValue);
	}

	/**
	 * Reads the file directly, so it returns every user's entry keyed by user id.
	 */
	public Map<String, ?> getFavorites() {
		return cache.getAll();
	}

	public void clear() {
		operateUtils.clear();
	}

}
