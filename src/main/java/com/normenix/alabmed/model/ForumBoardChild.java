/*
 * Holds entries used in two shapes: a post preview inside a forum board, and an item in the user's
 * favourites list. ForumBoard.parseList calls parse on each element to fill the board-preview
 * fields from one JSON object. parseList reads a whole favourites response and keeps only entries
 * whose objectType is "1". Each path leaves the other path's fields at their defaults.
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

public class ForumBoardChild implements Serializable {

	private static final long serialVersionUID = 2923216509259625476L;
	/**
	 * 论坛板块id
	 */
	public String bid;
	/**
	 * 帖子:标题
	 */
	public String title;
	/**
	 * 帖子:内容
	 */
	public String content;
	/**
	 *  图片url地址
	 */
	public String imageUrl;
	/**
	 * sort:排序（0：在全部贴子中按照发贴时间排序；1：在全部贴子中置顶显示）
	 */
	public String sort;
	/**
	 *  计数:收藏次数
	 */
	public String count;
	/**
	 * favid:收藏id
	 */
	public String favid;
	/**
	 * 	添加时间:收藏时间
	 */
	public long addtime;
	/**
	 * 	objectId:objectType=1时是新闻id，objectType=2时是问答id
	 */
	public String objectId;
	/**
	 * 	1:新闻，2：问答
	 */
	public String objectType;
	/**
	 * No success flag is checked here, because the caller passes one element of an array it has
	 * already validated. favid, addtime, objectId and objectType stay null or 0.
	 */
	public static ForumBoardChild parse(JSONObject obj) throws DxyException {
		ForumBoardChild forumBoardChild = new ForumBoardChild();
		forumBoardChild.bid = AppUtil.getJsonStringValue(obj, "bid");
		forumBoardChild.title = AppUtil.getJsonStringValue(obj, "title");
		forumBoardChild.content = AppUtil.getJsonStringValue(obj, "content");
		forumBoardChild.count = AppUtil.getJsonStringValue(obj, "count");
		// The image URL comes from the "image" key.
		forumBoardChild.imageUrl = AppUtil.getJsonStringValue(obj, "image");
		forumBoardChild.sort = AppUtil.getJsonStringValue(obj, "sort");
		return forumBoardChild;
	}
	/**
	 * 我的收藏列表
	 * @param json
	 * @return
	 * @throws DxyException
	 */
	public static List<ForumBoardChild> parseList(JSONObject json) throws DxyException {

		// Any success value other than 1 goes to the error branch below.
		if (AppUtil.getJsonIntegerValue(json, "success", 0) == 1) {
			List<ForumBoardChild> forumBoardChildList = new ArrayList<ForumBoardChild>();
			JSONArray jsonArray = AppUtil.getJsonArray(json, "root");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = AppUtil.getJsonObject(jsonArray, i);
				ForumBoardChild forumBoardChild = new ForumBoardChild();
				// objectType is read first because it decides whether the rest of the entry is
				// parsed at all.
				forumBoardChild.objectType=AppUtil.getJsonStringValue(obj, "objectType");
				// Only entries with objectType "1" are added. An entry with "2" or any other value
				// is dropped, so the result can be shorter than root; for example, types 1, 2, 1
				// give two items.
				if (forumBoardChild.objectType.equals("1")) {
				forumBoardChild.favid = AppUtil.getJsonStringValue(obj, "favid");
				forumBoardChild.objectId = AppUtil.getJsonStringValue(obj, "objectId");
				forumBoardChild.title = AppUtil.getJsonStringValue(obj, "title");
				// The value is read as an int and widened to the long field.
				forumBoardChild.addtime = AppUtil.getJsonIntegerValue(obj, "addtime");
				forumBoardChild.content = AppUtil.getJsonStringValue(obj, "content");
				forumBoardChildList.add(forumBoardChild);
				}
			}
			return forumBoardChildList;
		} else {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(), errorType.getErrorCode());
		}
	}
}
