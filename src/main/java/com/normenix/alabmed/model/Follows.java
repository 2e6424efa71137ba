/*
 * Parses paged server replies listing the users someone follows into Follows objects. parseList
 * throws a DxyException built from the reply's error body and code unless success is 1, with a
 * missing value counting as 0. It then copies total and pageIndex into the caller's PageBean and
 * maps each root entry, in order, to one Follows. parseNum runs the same check and returns the
 * rows count.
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

public class Follows implements Serializable {

	private static final long serialVersionUID = 1870934144495778129L;
	/**
	 * 关注id
	 */
	public String followuid;
	
	/**
	 * 关注用户名
	 */
	public String fusername;
	
	/**
	 * 关注用户头像
	 */
	public String img;
	
	public String type;
	
	public Follows(){
		
	}
	
	// {"success":"1","pageIndex":"1","total":"43","root":
	public static List<Follows> parseList(JSONObject jsonRoot,
			PageBean pageBean) throws DxyException {
		final int success = AppUtil.getJsonIntegerValue(jsonRoot, "success", 0);
		if (success != 1) {
			ErrorType et = ErrorType.constructErrorBody(jsonRoot);
			throw new DxyException(et.getErrorBody(), et.getErrorCode());
		}

		// The PageBean is updated in place, so a null pageBean fails here, after the success check
		// has passed.
		pageBean.count = AppUtil.getJsonIntegerValue(jsonRoot, "total");
		pageBean.pageIndex = AppUtil.getJsonIntegerValue(jsonRoot, "pageIndex");

		final List<Follows> followsList = new ArrayList<Follows>();
		final JSONArray jsonArray = AppUtil.getJsonArray(jsonRoot, "root");
		for(int i=0; i<jsonArray.length(); i++) {
			final JSONObject item = AppUtil.getJsonObject(jsonArray, i);
			final Follows follows = new Follows();
			// Each field reads the JSON key of the same name, so renaming a field means changing
			// its key string too.
			follows.followuid = AppUtil.getJsonStringValue(item, "followuid");
			follows.fusername = AppUtil.getJsonStringValue(item, "fusername");
			follows.img = AppUtil.getJsonStringValue(item, "img");
			follows.type = AppUtil.getJsonStringValue(item, "type");
			followsList.add(follows);
		}

		return followsList;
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
