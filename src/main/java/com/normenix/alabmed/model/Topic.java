/*
 * Converts a successful topic-list response into Topic objects, one for each element of its root
 * array, kept in array order. A success value other than 1 throws DxyException before any element
 * is read.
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

public class Topic implements Serializable {

	private static final long serialVersionUID = 7266384720018881834L;
	public String id;
	public String title;
	public String opening;
	public String content;
	public String ending;
	public String imageUrl;
	/**
	 * Filled from the addtime key as an integer and widened to long.
	 */
	public long addtime;
	/**
	 * parseList does not set source or counts, so topics from it leave them null.
	 */
	public String source;
	public String counts;

	public Topic() {
	}

	/**
	 * 从 JSON 解析话题列表
	 */
	public static List<Topic> parseList(JSONObject json) throws DxyException {
		int success = AppUtil.getJsonIntegerValue(json, "success", 0);
		if (success != 1) {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(),
					errorType.getErrorCode());
		}

		// A root array with no elements gives an empty list, not an error.
		List<Topic> topicList = new ArrayList<>();
		JSONArray array = AppUtil.getJsonArray(json, "root");
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = AppUtil.getJsonObject(array, i);
			Topic topic = new Topic();

			topic.id = AppUtil.getJsonStringValue(object, "id");
			topic.title = AppUtil.getJsonStringValue(object, "title");
			topic.opening = AppUtil.getJsonStringValue(object, "opening");
			topic.content = AppUtil.getJsonStringValue(object, "content");
			topic.ending = AppUtil.getJsonStringValue(object, "ending");
			// The JSON key here is image, while the field is imageUrl.
			topic.imageUrl = AppUtil.getJsonStringValue(object, "image");
			topic.addtime = AppUtil.getJsonIntegerValue(object, "addtime");

			topicList.add(topic);
		}
		return topicList;
	}

}
