/*
 * Parses paged news lists and row counts from JSON responses, throwing DxyException with the
 * server's error body whenever "success" is not 1. Besides returning the list, parseList writes
 * the response's total and page index into the caller's PageBean, which later drives that bean's
 * paging checks.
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

public class News implements Serializable{

	private static final long serialVersionUID = -7674349340760683453L;
	
	public String id;
	public String objectid;
	public String type;
	public String title;
	public String content;
	public String image;
	public String state;
	public String addtime;
	public String description;
	
	/**
	 * page must be non-null. It is overwritten only after the success check, so a failed response
	 * leaves it untouched.
	 */
	public static List<News> parseList(JSONObject json, PageBean page) throws DxyException {
		int success = AppUtil.getJsonIntegerValue(json, "success", 0);

		
		if (success != 1) {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(),errorType.getErrorCode());
		}
		// For example, total 45 with pageIndex 3 makes PageBean.isLastPage true, because 3 × 20 =
		// 60 exceeds 45.
		page.count = AppUtil.getJsonIntegerValue(json, "total");
		page.pageIndex = AppUtil.getJsonIntegerValue(json, "pageIndex");

		
		List<News> list = new ArrayList<News>();
		JSONArray array = AppUtil.getJsonArray(json, "root");
		
		for (int i = 0; i < array.length(); i++) {
			
			JSONObject jsonValue  = AppUtil.getJsonObject(array, i);
			News news = new News();
			news.id = AppUtil.getJsonStringValue(jsonValue , "id");
			news.objectid = AppUtil.getJsonStringValue(jsonValue , "objectid");
			news.type = AppUtil.getJsonStringValue(jsonValue , "type");
			news.title = AppUtil.getJsonStringValue(jsonValue , "title");
			news.content = AppUtil.getJsonStringValue(jsonValue , "content");
			news.image= AppUtil.getJsonStringValue(jsonValue , "image");
			news.state = AppUtil.getJsonStringValue(jsonValue , "state");
			news.addtime = AppUtil.getJsonStringValue(jsonValue , "addtime");
			news.description= AppUtil.getJsonStringValue(jsonValue , "description");
	
			list.add(news);
		}
		return list;
		
	}
	
	/**
	 * On success, returns the integer under "rows"; the shape matches Posts.parseNum.
	 */
	public static int parseNum(JSONObject info) throws DxyException {
		int success = AppUtil.getJsonIntegerValue(info, "success", 0);
		if (success == 1) {
			return AppUtil.getJsonIntegerValue(info, "rows");
		} else {
			ErrorType errorType = ErrorType.constructErrorBody(info);
			throw new DxyException(errorType.getErrorBody(),errorType.getErrorCode());
		}
	}
	
}
