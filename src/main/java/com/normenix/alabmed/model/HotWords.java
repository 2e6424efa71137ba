/*
 * Parses the hot search words response into HotWords objects. When success is 1, it copies id,
 * title, state and addtime for each entry of the root array. Otherwise it throws a DxyException
 * built by ErrorType.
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

public class HotWords implements Serializable{
	private static final long serialVersionUID = -5136362284667843517L;
	//记录id
   public String id;
   //标题
   public String title;
   //状态
   public String state;
	//添加时间
	public String addTime;
	
	public static List<HotWords> parseList(JSONObject json) throws DxyException{
		// Any success value other than 1 goes to the error branch.
		if(AppUtil.getJsonIntegerValue(json, "success", 0) == 1){
			List<HotWords> list = new ArrayList<HotWords>();
		    JSONArray jsonArray = AppUtil.getJsonArray(json, "root");
		    for(int i = 0; i < jsonArray.length(); i ++){
		    	JSONObject obj = AppUtil.getJsonObject(jsonArray, i);
		    	HotWords hotWords = new HotWords();
		    	hotWords.id = AppUtil.getJsonStringValue(obj, "id");
		    	hotWords.title = AppUtil.getJsonStringValue(obj, "title");
		    	hotWords.state = AppUtil.getJsonStringValue(obj, "state");
		    	// addtime is kept as the raw string rather than read as a number, so callers must
		    	// convert it before comparing times.
		    	hotWords.addTime = AppUtil.getJsonStringValue(obj, "addtime");
		    	list.add(hotWords);
		    }
		return list;
		}else{
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(), errorType.getErrorCode());
		}
	}
}
