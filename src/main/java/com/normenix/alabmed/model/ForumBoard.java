/*
 * Parses the forum board list response into ForumBoard objects, each carrying its own nested list
 * of ForumBoardChild entries. For a response with success 1, it walks the root array and copies
 * each board's fields. It then hands each element of that board's "lists" array to
 * ForumBoardChild.parse. Any other response becomes a DxyException built by ErrorType from the
 * response.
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

public class ForumBoard implements Serializable {

	private static final long serialVersionUID = 2922986509259625476L;
	/**
	 * 论坛板块id
	 */
	public String bid;
	/**
	 * 板块标题
	 */
	public String title;
	/**
	 * 板块介绍
	 */
	public String content;
	/**
	 * 添加时间
	 */
	public long addtime;
	/**
	 * 排序
	 */
	public int sort;
	/**
	 * 板块里面帖子列表
	 */
	public List<ForumBoardChild> lists;
	public static List<ForumBoard> parseList(JSONObject json) throws DxyException {
		// Any success value other than 1 skips parsing entirely and goes to the error branch.
		if (AppUtil.getJsonIntegerValue(json, "success", 0) == 1) {
			List<ForumBoard> forumBoardList = new ArrayList<ForumBoard>();
			JSONArray jsonArray = AppUtil.getJsonArray(json, "root");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = AppUtil.getJsonObject(jsonArray, i);
				ForumBoard forumBoard = new ForumBoard();
				forumBoard.bid = AppUtil.getJsonStringValue(obj, "bid");
				forumBoard.title = AppUtil.getJsonStringValue(obj, "title");
				forumBoard.content = AppUtil.getJsonStringValue(obj, "content");
				forumBoard.addtime = AppUtil.getJsonIntegerValue(obj, "addtime");
				forumBoard.sort = AppUtil.getJsonIntegerValue(obj, "sort");
				// A fresh list is made for every board before filling it, so a board with an empty
				// "lists" array still gets a non-null, empty list.
				forumBoard.lists = new ArrayList<ForumBoardChild>();
				JSONArray listArray = AppUtil.getJsonArray(obj, "lists");
				for (int j = 0; j < listArray.length(); j++) {
					JSONObject listObj = AppUtil.getJsonObject(listArray, j);
					// Child parsing is delegated so the mapping for board previews lives in one
					// place. That method fills only some of ForumBoardChild's fields.
					ForumBoardChild child = ForumBoardChild.parse(listObj
							);
					forumBoard.lists.add(child);
				}
				forumBoardList.add(forumBoard);
			}
			return forumBoardList;
		} else {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(), errorType
					.getErrorCode());
		}
	}
}
