/*
 * Parses a user's favorites reply into Favorites objects split by objectType. Both list parsers
 * walk the same root array, but each keeps only one type: type 1 for activity posts and type 2 for
 * forum threads. One server reply can therefore feed both lists. Every parser first requires
 * success to equal 1, treating a missing value as 0, and otherwise throws a DxyException with the
 * reply's error body and code. addFavorites runs only that check and returns true, so it reports
 * failure solely through the exception.
 */
package com.normenix.alabmed.model;

import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ErrorType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏
 */
public class Favorites implements Serializable{

	private static final long serialVersionUID = 2922986523259625476L;
	/**
	 * 收藏id
	 */
	public String favid;

	/**
	 * 贴子id
	 */
	public String objectId;
	
	/**
	 * 类型 1：动态   2：帖子
	 */
	public String objectType;
	
	/**
	 * 标题
	 */
	public String title;
	
	/**
	 * 添加时间
	 */
	public long addtime;
	
	/**
	 * 内容
	 */
	public String content;
	
	/**
	 * 状态
	 */
	public String state;
	
	/**
	 * 用户id
	 */
	public String uid;
	
	/**
	 * 顶贴人id
	 */
	public String fuid;
	
	/**
	 * 昵称
	 */
	public String nickname;
	
	/**
	 * 用户头像
	 */
	public String image;


	public Favorites(){
		
	}

	/**
	 * Keeps entries whose objectType is "1". For example, a root with types 1, 2, 1 yields two
	 * objects, and skipped entries have no other fields read.
	 */
	public static List<Favorites> parseFavoritesBoardList(JSONObject jsonRoot) throws DxyException {
		final int success = AppUtil.getJsonIntegerValue(jsonRoot, "success", 0);
		if (success != 1) {
			ErrorType et = ErrorType.constructErrorBody(jsonRoot);
			throw new DxyException(et.getErrorBody(), et.getErrorCode());
		}
		final List<Favorites> favoritesList = new ArrayList<Favorites>();
		final JSONArray jsonArray = AppUtil.getJsonArray(jsonRoot, "root");
		for(int i=0; i<jsonArray.length(); i++) {
			final JSONObject item = AppUtil.getJsonObject(jsonArray, i);

			final Favorites favorites = new Favorites();
			favorites.objectType = AppUtil.getJsonStringValue(item, "objectType");
			
			if(favorites.objectType.equals("1")) {
				favorites.favid = AppUtil.getJsonStringValue(item, "favid");
				favorites.objectId = AppUtil.getJsonStringValue(item, "objectId");
				favorites.title = AppUtil.getJsonStringValue(item, "title");
				// addtime is read with the integer helper and widened to long.
				favorites.addtime = AppUtil.getJsonIntegerValue(item, "addtime");
				favorites.content = AppUtil.getJsonStringValue(item, "content");
				favorites.state = AppUtil.getJsonStringValue(item, "state");
				favorites.uid = AppUtil.getJsonStringValue(item, "uid");
				favorites.fuid = AppUtil.getJsonStringValue(item, "fuid");
				favorites.nickname = AppUtil.getJsonStringValue(item, "nickname");
				favorites.image = AppUtil.getJsonStringValue(item, "image");
				
				favoritesList.add(favorites);
			}
		}

		return favoritesList;
	}
	
	/**
	 * Mirrors the board parser but keeps objectType "2". With root types 1, 2, 1 it returns one
	 * object.
	 */
	public static List<Favorites> parseFavoritesForumList(JSONObject jsonRoot) throws DxyException {
		final int success = AppUtil.getJsonIntegerValue(jsonRoot, "success", 0);
		if (success != 1) {
			ErrorType et = ErrorType.constructErrorBody(jsonRoot);
			throw new DxyException(et.getErrorBody(), et.getErrorCode());
		}
		final List<Favorites> favoritesList = new ArrayList<Favorites>();
		final JSONArray jsonArray = AppUtil.getJsonArray(jsonRoot, "root");
		for(int i=0; i<jsonArray.length(); i++) {
			final JSONObject item = AppUtil.getJsonObject(jsonArray, i);

			final Favorites favorites = new Favorites();
			favorites.objectType = AppUtil.getJsonStringValue(item, "objectType");
			
			// Only objectType is read before filtering, so the rest of an entry is parsed only
			// when it is kept.
			if(favorites.objectType.equals("2")) {
				favorites.favid = AppUtil.getJsonStringValue(item, "favid");
				favorites.objectId = AppUtil.getJsonStringValue(item, "objectId");
				favorites.title = AppUtil.getJsonStringValue(item, "title");
				favorites.addtime = AppUtil.getJsonIntegerValue(item, "addtime");
				favorites.content = AppUtil.getJsonStringValue(item, "content");
				favorites.state = AppUtil.getJsonStringValue(item, "state");
				favorites.uid = AppUtil.getJsonStringValue(item, "uid");
				favorites.fuid = AppUtil.getJsonStringValue(item, "fuid");
				favorites.nickname = AppUtil.getJsonStringValue(item, "nickname");
				favorites.image = AppUtil.getJsonStringValue(item, "image");
				
				favoritesList.add(favorites);
			}
		}

		return favoritesList;
	}
	
	//{"success":"1"}
	public static boolean addFavorites(JSONObject jsonRoot) throws DxyException {
		final int success = AppUtil.getJsonIntegerValue(jsonRoot, "success", 0);
		if (success != 1) {
			ErrorType et = ErrorType.constructErrorBody(jsonRoot);
			throw new DxyException(et.getErrorBody(), et.getErrorCode());
		}
		
		return true;
	}	
}
