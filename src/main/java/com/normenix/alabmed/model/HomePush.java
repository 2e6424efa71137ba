/*
 * Parses two home page responses: a list of push items, and a plain array of carousel image
 * strings. Both public parsers require a success value of 1 and otherwise throw a DxyException
 * built by ErrorType from the response. parseHomeStr hands the root array to getImgArrayList. That
 * method copies it element by element into a String array and logs each entry.
 */
package com.normenix.alabmed.model;

import android.util.Log;

import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ErrorType;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePush implements Serializable {

	private static final long serialVersionUID = -5136362284667847217L;
	// 记录id
	public String id;
	// 对象类型:1=普通推送,2=专题
	public int objectType;
	// 标题
	public String title;
	// 描述
	public String description;
	// 封面图片url
	public String image;
	// 介绍内容
	public String introduce;
	// 开头内容
	public String opening;
	// 正文内容
	public String content;
	// 结尾内容
	public String ending;
	// 发布时间
	public long addtime;
	/**
	 * These are the values expected in objectType: 1 for a general push and 2 for a special topic.
	 */
	public static final int OBJECT_TYPE_GENERAL = 1;
	public static final int OBJECT_TYPE_SPECIAL_TOPIC = 2;

	public static ArrayList<HomePush> parseList(JSONObject json)
			throws DxyException {
		if (AppUtil.getJsonIntegerValue(json, "success", 0) == 1) {

			ArrayList<HomePush> homePushlist = new ArrayList<HomePush>();

			JSONArray jsonArray = AppUtil.getJsonArray(json, "root");

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject obj = AppUtil.getJsonObject(jsonArray, i);
				HomePush homePush = new HomePush();

				homePush.id = AppUtil.getJsonStringValue(obj, "id");
				// Stored as an int so it can be compared directly with OBJECT_TYPE_GENERAL and
				// OBJECT_TYPE_SPECIAL_TOPIC.
				homePush.objectType = AppUtil.getJsonIntegerValue(obj,
						"objectType");
				homePush.title = AppUtil.getJsonStringValue(obj, "title");
				homePush.description = AppUtil.getJsonStringValue(obj,
						"description");
				homePush.image = AppUtil.getJsonStringValue(obj, "image");
				homePush.introduce = AppUtil.getJsonStringValue(obj, "introduce");
				homePush.opening = AppUtil.getJsonStringValue(obj, "opening");
				homePush.content = AppUtil.getJsonStringValue(obj, "content");
				homePush.ending = AppUtil.getJsonStringValue(obj, "ending");

				// Read through the long getter, rather than the integer getter the other models
				// use for addtime.
				homePush.addtime = AppUtil.getJsonLongValue(obj, "addtime");
				homePushlist.add(homePush);
			}
			return homePushlist;
		} else {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(), errorType
					.getErrorCode());
		}
	}

	/**
	 * 获取首页轮播图
	 * @param json
	 * @return
	 * @throws DxyException
	 */
	public static String[] parseHomeStr(JSONObject json) throws DxyException {
		if (AppUtil.getJsonIntegerValue(json, "success", 0) == 1) {

			JSONArray imgJsonArray = AppUtil.getJsonArray(json, "root");

			// Strings come back in root order, and an empty root yields an empty array.
			String[] imgString = getImgArrayList(imgJsonArray);
			return imgString;
		} else {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(), errorType
					.getErrorCode());
		}
	}

	private static String[] getImgArrayList(JSONArray imgJsonArray) {
		// The array is sized from the JSON array, so index j maps to the same position in both.
		String[] imgArray = new String[imgJsonArray.length()];
		for (int j = 0; j < imgJsonArray.length(); j++) {
			try {
				imgArray[j] = imgJsonArray.getString(j);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each entry is written to the Android log at error level under the tag "log".
			Log.e("log", imgArray[j].toString());
		}
		return imgArray;
	}

	@Override
	public String toString() {
		// Includes every instance field in declaration order, but not the two constants.
		return "HomePush [id=" + id + ", objectType=" + objectType + ", title="
				+ title + ", description=" + description + ", image=" + image
				+ ", introduce=" + introduce + ", opening=" + opening
				+ ", content=" + content + ", ending=" + ending + ", addtime="
				+ addtime + "]";
	}
}
