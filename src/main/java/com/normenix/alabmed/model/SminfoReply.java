/*
 * Builds a list of follow-up reply entries from a raw JSON array string and reads the rows count
 * from a response object. parseList never throws: a string that cannot be parsed is reported
 * through printStackTrace and yields an empty list. parseNum applies the same success check as the
 * other model parsers.
 */
package com.normenix.alabmed.model;

import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ErrorType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回访评论列表
 */
public class SminfoReply implements Serializable {

	private static final long serialVersionUID = 7497710445020956834L;
	public String authorid;//用户id
	public String author;//用户称
	public String uid_image;//头像
	public String content;//回复内容
	public String dateline;//回复时间

	public SminfoReply() {
	}

	/**
	 * 值转化成list
	 */
	public static List<SminfoReply> parseList(String str) {
		JSONArray array = null;
		try {
			// A malformed or empty string leaves array null, and the loop condition below then
			// stops at once, giving an empty list.
			array = new JSONArray(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<SminfoReply> replyList = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject object = AppUtil.getJsonObject(array, i);
			SminfoReply reply=new SminfoReply();
			reply.authorid=AppUtil.getJsonStringValue(object,"authorid");
			reply.author = AppUtil.getJsonStringValue(object, "author");//用户名称
			reply.content = AppUtil.getJsonStringValue(object, "content");//回复内容
			reply.uid_image = AppUtil.getJsonStringValue(object, "uid_image");//用户头像
			reply.dateline = AppUtil.getJsonStringValue(object, "dateline");//回复时间
			replyList.add(reply);
		}
		return replyList;
	}

	/**
	 * 转化成数字
	 */
	public static int parseNum(JSONObject json) throws DxyException {
		int success = AppUtil.getJsonIntegerValue(json, "success", 0);
		if (success != 1) {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(),
					errorType.getErrorCode());
		}
		// Only reached when success is 1; the count is read from rows.
		int count = AppUtil.getJsonIntegerValue(json, "rows");
		return count;
	}
}
