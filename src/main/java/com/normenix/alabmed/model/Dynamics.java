/*
 * Parses server JSON replies about user activity posts into Dynamics objects. Each static parser
 * first checks that success equals 1, treating a missing value as 0. Otherwise it throws a
 * DxyException built from the reply's error body and code. parseList also writes total and
 * pageIndex into the caller's PageBean, so the caller reads paging state from that object rather
 * than from the returned list. parseNum returns only the rows count.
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

public class Dynamics implements Serializable {
	

	private static final long serialVersionUID = 335315206577822894L;
	/**
	 * 用户动态信息
	 */
	public String tid;
	
	/**
	 * 用户动态发表人 
	 */
	public String uid;
	
	/**
	 * 发表人用户名
	 */
	public String username;
	
	/**
	 * 发表人用户头像
	 */
	public String uid_image;
	
	/**
	 * 发布内容
	 */
	public String content;
	
	/**
	 * Filled from the reply's dateline key, not from a key named date.
	 */
	public String date;
	
	public String note;
	public String type;

	
	public Dynamics(){
		
	}
	
	// {"success":"1","pageIndex":"1","total":"43","root":
	public static List<Dynamics> parseList(JSONObject jsonRoot,
			PageBean pageBean) throws DxyException {
		final int success = AppUtil.getJsonIntegerValue(jsonRoot, "success", 0);
		if (success != 1) {
			ErrorType et = ErrorType.constructErrorBody(jsonRoot);
			throw new DxyException(et.getErrorBody(), et.getErrorCode());
		}

		// Paging fields are set before any item is parsed, so the PageBean is already updated even
		// if parsing a later item throws.
		pageBean.count = AppUtil.getJsonIntegerValue(jsonRoot, "total");
		pageBean.pageIndex = AppUtil.getJsonIntegerValue(jsonRoot, "pageIndex");

		final List<Dynamics> dynamicsList = new ArrayList<Dynamics>();
		final JSONArray jsonArray = AppUtil.getJsonArray(jsonRoot, "root");
		// Items keep the server's order, and an empty root array yields an empty list.
		for(int i=0; i<jsonArray.length(); i++) {
			final JSONObject item = AppUtil.getJsonObject(jsonArray, i);
			final Dynamics dynamics = new Dynamics();
			dynamics.tid = AppUtil.getJsonStringValue(item, "tid");
			dynamics.uid = AppUtil.getJsonStringValue(item, "uid");
			dynamics.username = AppUtil.getJsonStringValue(item, "username");
			dynamics.uid_image = AppUtil.getJsonStringValue(item, "uid_image");
			dynamics.content = AppUtil.getJsonStringValue(item, "content");
			dynamics.date = AppUtil.getJsonStringValue(item, "dateline");
			dynamics.note = AppUtil.getJsonStringValue(item, "note");
			dynamics.type = AppUtil.getJsonStringValue(item, "type");
			dynamicsList.add(dynamics);
		}

		return dynamicsList;
	}
	
	public static int parseNum(JSONObject jsonRoot) throws DxyException {
		//{"success":"1","rows":"26"}
		final int success = AppUtil.getJsonIntegerValue(jsonRoot, "success", 0);
		if (success != 1) {
			ErrorType et = ErrorType.constructErrorBody(jsonRoot);
			throw new DxyException(et.getErrorBody(), et.getErrorCode());
		}
		
		final int rows = AppUtil.getJsonIntegerValue(jsonRoot, "rows");
		return rows;
	}
}
