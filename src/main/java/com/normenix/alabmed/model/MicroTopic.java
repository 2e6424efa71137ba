/*
 * Parses a JSON list of topics into MicroTopic objects. If "success" is anything but 1, the
 * response's error body and code, built by ErrorType, are thrown as a DxyException; otherwise each
 * "root" element becomes one item.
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
 * 微社区话题信息
 */
public class MicroTopic  implements Serializable {
	private static final long serialVersionUID = 7271284720018881834L;
	
	public String id;
	public String title;
	public String content;
	public String introduce;
	public int replyCount;
	public long addtime;
	public String authorid;
	
	public String imageUrl;
	
	public static List<MicroTopic> parseMicroTopicList(JSONObject json) throws DxyException {
		int success = AppUtil.getJsonIntegerValue(json, "success", 0);
		
		if (success != 1) {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(),errorType.getErrorCode());
		}
		List<MicroTopic> list = new ArrayList<MicroTopic>();
		JSONArray array = AppUtil.getJsonArray(json, "root");
		
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonValue  = AppUtil.getJsonObject(array, i);
			MicroTopic item = new MicroTopic();
			// Some JSON keys differ from the field names: id comes from "wid", imageUrl from
			// "image", and replyCount from "replycount".
			item.id = AppUtil.getJsonStringValue(jsonValue , "wid");
			item.title = AppUtil.getJsonStringValue(jsonValue , "title");
			item.content = AppUtil.getJsonStringValue(jsonValue , "content");
			item.replyCount = AppUtil.getJsonIntegerValue(jsonValue , "replycount");
			item.imageUrl = AppUtil.getJsonStringValue(jsonValue , "image");
			// addtime is filled by the integer getter and widened to long.
			item.addtime = AppUtil.getJsonIntegerValue(jsonValue , "addtime");
			item.authorid = AppUtil.getJsonStringValue(jsonValue , "authorid");
			item.introduce = AppUtil.getJsonStringValue(jsonValue , "introduce");
			list.add(item);
		}
		return list;
	}
}
