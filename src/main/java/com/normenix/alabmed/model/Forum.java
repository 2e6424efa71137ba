/*
 * Parses a forum board's post list response into Forum objects. Each of the three static parsers
 * first checks that the response's success value is 1. It then walks the root array and copies the
 * same twelve fields from each entry. The parsers differ only in which entries they keep: all of
 * them, those whose top value is not "0", or those whose hot value is not "0". Any other response
 * becomes a DxyException whose message and code ErrorType builds from the same JSON.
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
 * Parsers fill the public fields directly. Counts and flags stay as the strings the server sent,
 * so callers compare or convert them themselves.
 */
public class Forum implements Serializable{

	private static final long serialVersionUID = 2925986509259625476L;
	/**
	 * 帖子id
	 */
	public String id;
	/**
	 * 用户id
	 */
	public String uid;
	/**
	 * 昵称
	 */
	public String nickname;
	/**
	 * 板块id
	 */
	public String bid;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 内容
	 */
	public String content;
	/**
	 * 阅读数
	 */
	public String readcount;
	/**
	 * 回复数
	 */
	public String replycount;
	/**
	 * (发帖人)头像
	 */
	public String imageUrl;
	/**
	 * 添加时间
	 */
	public long addtime;
	/**
	 * 置顶 
	 * 1是置顶
	 * 0是未置顶
	 */
	public String top;
	/**
	 * 热门
	 * 1是热门
	 * 0是未热门
	 */
	public String hot;
	/**
	 * 【板块里面帖子列表】 全部帖子
	 * @param json
	 * @return
	 * @throws DxyException
	 */
	public static List<Forum> parseForumListAll(JSONObject json) throws DxyException {

		// Only a success value of exactly 1 takes the parse path. Any other value, including the
		// fallback 0 passed here, goes to the error branch.
		if (AppUtil.getJsonIntegerValue(json, "success", 0) == 1) {
			List<Forum> forumList = new ArrayList<Forum>();
			JSONArray jsonArray = AppUtil.getJsonArray(json, "root");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = AppUtil.getJsonObject(jsonArray, i);
				Forum forum = new Forum();
				forum.id = AppUtil.getJsonStringValue(obj, "id");
				forum.uid = AppUtil.getJsonStringValue(obj, "uid");
				// The server key is "nikename", and it fills the nickname field.
				forum.nickname = AppUtil.getJsonStringValue(obj, "nikename");
				forum.bid = AppUtil.getJsonStringValue(obj, "bid");
				forum.title = AppUtil.getJsonStringValue(obj, "title");
				forum.content = AppUtil.getJsonStringValue(obj, "content");
				forum.readcount = AppUtil.getJsonStringValue(obj, "readcount");
				forum.replycount = AppUtil.getJsonStringValue(obj, "replycount");
				// The avatar URL comes from the "uid_image" key, not from a key named after the
				// field.
				forum.imageUrl = AppUtil.getJsonStringValue(obj, "uid_image");
				// The value is read as an int and widened to the long field.
				forum.addtime = AppUtil.getJsonIntegerValue(obj, "addtime");
				forum.top = AppUtil.getJsonStringValue(obj, "top");
				forum.hot = AppUtil.getJsonStringValue(obj, "hot");
				forumList.add(forum);
			}
			return forumList;
		} else {
			// The error text and code both come from the failed response itself, so the exception
			// carries what the server reported.
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(), errorType.getErrorCode());
		}
	}
	/**
	 * 【板块里面帖子列表】 置顶帖子
	 * @param json
	 * @return
	 * @throws DxyException
	 */
	public static List<Forum> parseForumListTop(JSONObject json) throws DxyException{
		if (AppUtil.getJsonIntegerValue(json, "success", 0) == 1) {
			List<Forum> forumList = new ArrayList<Forum>();
			JSONArray jsonArray = AppUtil.getJsonArray(json, "root");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = AppUtil.getJsonObject(jsonArray, i);
				// This is the filter test. Any top value other than the string "0" keeps the
				// entry, so "1" is kept and "0" is dropped. The same key is read again into the
				// field below.
				String top=AppUtil.getJsonStringValue(obj, "top");
				if (!top.equals("0")) {
					Forum forum=new Forum();
					forum.id = AppUtil.getJsonStringValue(obj, "id");
					forum.uid = AppUtil.getJsonStringValue(obj, "uid");
					forum.nickname = AppUtil.getJsonStringValue(obj, "nikename");
					forum.bid = AppUtil.getJsonStringValue(obj, "bid");
					forum.title = AppUtil.getJsonStringValue(obj, "title");
					forum.content = AppUtil.getJsonStringValue(obj, "content");
					forum.readcount = AppUtil.getJsonStringValue(obj, "readcount");
					forum.replycount = AppUtil.getJsonStringValue(obj, "replycount");
					forum.imageUrl = AppUtil.getJsonStringValue(obj, "uid_image");
					forum.addtime = AppUtil.getJsonIntegerValue(obj, "addtime");
					forum.top = AppUtil.getJsonStringValue(obj, "top");
					forum.hot = AppUtil.getJsonStringValue(obj, "hot");
					forumList.add(forum);
				}
			}
			// The list may be empty when no entry is pinned, even though the request succeeded.
			return forumList;
		} else {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(), errorType.getErrorCode());
		}
	}
	/**
	 * 【板块里面帖子列表】 热门帖子
	 * @param json
	 * @return
	 * @throws DxyException
	 */
	public static List<Forum> parseForumListHot(JSONObject json) throws DxyException{
		if (AppUtil.getJsonIntegerValue(json, "success", 0) == 1) {
			List<Forum> forumList = new ArrayList<Forum>();
			JSONArray jsonArray = AppUtil.getJsonArray(json, "root");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = AppUtil.getJsonObject(jsonArray, i);
				String hot=AppUtil.getJsonStringValue(obj, "hot");
				// Entries whose hot value is "0" fall into the empty branch and are skipped. Every
				// other value is built into a Forum exactly as in the other two parsers.
				if (hot.equals("0")) {
				}else{
				Forum forum=new Forum();
					forum.id = AppUtil.getJsonStringValue(obj, "id");
					forum.uid = AppUtil.getJsonStringValue(obj, "uid");
					forum.nickname = AppUtil.getJsonStringValue(obj, "nikename");
					forum.bid = AppUtil.getJsonStringValue(obj, "bid");
					forum.title = AppUtil.getJsonStringValue(obj, "title");
					forum.content = AppUtil.getJsonStringValue(obj, "content");
					forum.readcount = AppUtil.getJsonStringValue(obj, "readcount");
					forum.replycount = AppUtil.getJsonStringValue(obj, "replycount");
					forum.imageUrl = AppUtil.getJsonStringValue(obj, "uid_image");
					forum.addtime = AppUtil.getJsonIntegerValue(obj, "addtime");
					forum.top = AppUtil.getJsonStringValue(obj, "top");
					forum.hot = AppUtil.getJsonStringValue(obj, "hot");
					forumList.add(forum);
				}
			}
			return forumList;
		} else {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(), errorType.getErrorCode());
		}
	}
}
