/*
 * Turns paged server replies about a user's followers into Fans objects. parseList throws a
 * DxyException built from the reply's error body and code when success is not 1. Otherwise it
 * stores total and pageIndex in the supplied PageBean, then builds one Fans per entry of root.
 * parseNum applies the same check and returns the rows count.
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

public class Fans implements Serializable {

	private static final long serialVersionUID = 1029192480895149600L;
	/**
	 * 粉丝ID
	 */
	public String id;
	
	/**
	 * 粉丝帐号
	 */
	public String uName;
	
	/**
	 * 粉丝头像
	 */
	public String uImg;
	
	public String type;
	
	public Fans(){
		
	}
	
	// {"success":"1","pageIndex":"1","total":"43","root":
	public static List<Fans> parseList(JSONObject jsonRoot,
			PageBean pageBean) throws DxyException {
		final int success = AppUtil.getJsonIntegerValue(jsonRoot, "success", 0);
		if (success != 1) {
			ErrorType et = ErrorType.constructErrorBody(jsonRoot);
			throw new DxyException(et.getErrorBody(), et.getErrorCode());
		}

		pageBean.count = AppUtil.getJsonIntegerValue(jsonRoot, "total");
		pageBean.pageIndex = AppUtil.getJsonIntegerValue(jsonRoot, "pageIndex");

		final List<Fans> fansList = new ArrayList<Fans>();
		final JSONArray jsonArray = AppUtil.getJsonArray(jsonRoot, "root");
		// An empty root array gives an empty list, while the PageBean still receives the totals.
		for(int i=0; i<jsonArray.length(); i++) {
			final JSONObject item = AppUtil.getJsonObject(jsonArray, i);
			final Fans fans = new Fans();
			// id is read from the uid key and, below, uImg from img. Renaming a field does not
			// change which key it is read from.
			fans.id = AppUtil.getJsonStringValue(item, "uid");
			fans.uName = AppUtil.getJsonStringValue(item, "username");
			fans.uImg = AppUtil.getJsonStringValue(item, "img");
			fans.type = AppUtil.getJsonStringValue(item, "type");
			fansList.add(fans);
		}

		return fansList;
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
