/*
 * Keeps guide favorites in two private preferences files behind one shared instance. One file maps
 * a guide id to its title, and the other records favorite or unfavorite actions as an int per id.
 * Single edits write one key, while updateFavorite replaces the whole favorites file from a
 * cursor. The action map can be read and then cleared as a batch.
 */
package com.normenix.alabmed.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;

import java.util.Map;

public class GuideFavorite {
	private static GuideFavorite instance;
	private SharedPreferences guideFavoriteCache;
	private SharedPreferences guideFavoriteActionCache;

	private GuideFavorite(Context context) {
		guideFavoriteCache = context.getSharedPreferences("guideFavoriteCache",
				Context.MODE_PRIVATE);
		guideFavoriteActionCache = context.getSharedPreferences(
				"guideFavoriteActionCache", Context.MODE_PRIVATE);
	}

	/**
	 * Builds the instance lazily; only the context passed on the first call is used, and later
	 * contexts are ignored.
	 */
	public static GuideFavorite getInstance(Context context) {
		if (instance == null) {
			instance = new GuideFavorite(context);
		}
		return instance;
	}

	public void addFavorite(String id, String title) {
		Editor edit = guideFavoriteCache.edit();
		edit.putString(id, title);
		edit.commit();
	}

	public void deleteFavorite(String id) {
		Editor edit = guideFavoriteCache.edit();
		edit.remove(id);
		edit.commit();
	}

	public Map<String, ?> getFavoriteMap() {
		return guideFavoriteCache.getAll();
	}

	public void updateFavorite(Cursor cursor) {
		Editor edit = guideFavoriteCache.edit();
		// Because clear runs in the same editor as the puts, the commit leaves exactly the
		// cursor's rows; an empty cursor empties the file.
		edit.clear();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Column 0 is read as an int id and stored as its decimal string, and column 1 as the
			// title.
			int id = cursor.getInt(0);
			String title = cursor.getString(1);
			edit.putString(String.valueOf(id), title);
			cursor.moveToNext();
		}
		edit.commit();
	}

	public boolean contains(String key) {
		return guideFavoriteCache.contains(key);
	}

	/**
	 * 保存动作（收藏/取消收藏）
	 */
	public void saveFavoriteAction(String id, int action) {
		Editor edit = guideFavoriteActionCache.edit();
		edit.putInt(id, action);
		edit.commit();
	}

	public Map<String, ?> getFavoriteActionMap() {
		return guideFavoriteActionCache.getAll();
	}

	public void clearFavoriteAction() {
		Editor edit = guideFavoriteActionCache.edit();
		edit.clear();
		edit.commit();
	}

}
