/*
 * Parses paged post lists and row counts from JSON, throwing DxyException with ErrorType's error
 * body and code whenever "success" is not 1. parseList also copies the response's total and page
 * index into the caller's PageBean, which then decides whether more pages remain.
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

public class Posts implements Serializable{

	private static final long serialVersionUID = -208776889559346417L;
	public String id;
	public String uname;
	public String img;
	public String subject;
	public String lastpost;
	
	/**
	 * page must be non-null. Its count and pageIndex are replaced only after the success check,
	 * before any items are built.
	 */
	public static List<Posts> parseList(JSONObject json, PageBean page) throws DxyException {
		int success = AppUtil.getJsonIntegerValue(json, "success", 0);

		
		if (success != 1) {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(),errorType.getErrorCode());
		}
		page.count = AppUtil.getJsonIntegerValue(json, "total");
		page.pageIndex = AppUtil.getJsonIntegerValue(json, "pageIndex");

		
		List<Posts> list = new ArrayList<Posts>();
		JSONArray array = AppUtil.getJsonArray(json, "root");
		
		for (int i = 0; i < array.length(); i++) {
			
			JSONObject jsonValue  = AppUtil.getJsonObject(array, i);
			Posts p = new Posts();
			// JSON keys differ from the field names: id comes from "tid", uname from "username",
			// and img from "uid_image".
			p.id = AppUtil.getJsonStringValue(jsonValue , "tid");
			p.uname = AppUtil.getJsonStringValue(jsonValue , "username");
			p.img = AppUtil.getJsonStringValue(jsonValue , "uid_image");
			p.subject = AppUtil.getJsonStringValue(jsonValue , "subject");
			p.lastpost = AppUtil.getJsonStringValue(jsonValue , "lastpost");
	
			list.add(p);
		}
		return list;
		
	}
	
	/**
	 * On success, returns the integer under "rows"; there is no separate success flag in the
	 * result, so failure is signalled only by the exception.
	 */
	public static int parseNum(JSONObject json) throws DxyException {
		int success = AppUtil.getJsonIntegerValue(json, "success", 0);
		if (success == 1) {
			return AppUtil.getJsonIntegerValue(json, "rows");
		} else {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(),errorType.getErrorCode());
		}
	}
	
}
