/*
 * Holds the home push lists for the whole process: one instance is built when the class loads, and
 * callers set and read its map.
 */
package com.normenix.alabmed.cache;

import com.normenix.alabmed.model.NewsHomePush;

import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps the last home lists in memory, keyed "homepush"+menuId, to show while offline.
 */
public class Cache {
	private static Cache instance = new Cache();
	private Map<String, ArrayList<NewsHomePush>> homePushList;

	private Cache() {
	}

	public static Cache getInstance() {
		return instance;
	}

	/** null until a list has been kept */
	public Map<String, ArrayList<NewsHomePush>> getHomePushList() {
		return homePushList;
	}

	public void setHomePushList(Map<String, ArrayList<NewsHomePush>> homePushList) {
		// The map is stored by reference, so the caller's later changes to it show here too.
		this.homePushList = homePushList;
	}
}
