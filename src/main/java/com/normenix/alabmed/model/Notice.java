/*
 * Holds notice records and interprets notice-related responses. Every method first checks that
 * "success" equals 1 and otherwise throws a DxyException built by ErrorType from the same
 * response. parseList maps each "root" element to a Notice, getNoticeNum returns the total, and
 * delNotice and sendNotice only confirm success.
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

public class Notice  implements Serializable {

		private static final long serialVersionUID = -7673569340760683453L;
		
		public String id;
		public String from_uid;
		public String to_uid;
		public String from;
		public String imageUrl;
		public String nickname;
		public String title;
		public String content;
		
		/**
		 * Both times are filled through the integer getter, so they stay within the int range.
		 */
		public long sendtime;
		public long addtime;
		
		/**
		 * 解析通知列表数据
		 * @param info
		 * @return
		 * @throws DxyException 
		 */
		public static List<Notice> parseList(JSONObject info) throws DxyException {
			int success = AppUtil.getJsonIntegerValue(info, "success", 0);
			if (success != 1) {
				ErrorType errorType = ErrorType.constructErrorBody(info);
				throw new DxyException(errorType.getErrorBody(),errorType.getErrorCode());
			}
			List<Notice> list = new ArrayList<Notice>();
			JSONArray array = AppUtil.getJsonArray(info, "root");
			
			for (int i = 0; i < array.length(); i++) {
				// Each element of "root" becomes a new Notice, kept in array order.
				JSONObject jsonValue  = AppUtil.getJsonObject(array, i);
				Notice item  = new Notice();
					item.id = AppUtil.getJsonStringValue(jsonValue , "id");
					item.sendtime = AppUtil.getJsonIntegerValue(jsonValue , "sendtime");
					item.title = AppUtil.getJsonStringValue(jsonValue , "title");
					item.addtime = AppUtil.getJsonIntegerValue(jsonValue , "addtime");
					item.content = AppUtil.getJsonStringValue(jsonValue , "content");
					item.from_uid = AppUtil.getJsonStringValue(jsonValue , "from_uid");
					item.from = AppUtil.getJsonStringValue(jsonValue , "form");
					item.to_uid = AppUtil.getJsonStringValue(jsonValue , "to_uid");
					item.imageUrl = AppUtil.getJsonStringValue(jsonValue , "image");
					item.nickname = AppUtil.getJsonStringValue(jsonValue , "nickname");			
				list.add(item);
			}
			return list;
		}

		/**
		 * The total is returned as a String, not parsed as a number, so callers must convert it
		 * themselves.
		 */
		public  static String getNoticeNum(JSONObject json) throws DxyException{ 
			int success = AppUtil.getJsonIntegerValue(json, "success", 0);
			
			if (success != 1) {		
				ErrorType errorType = ErrorType.constructErrorBody(json);
				throw new DxyException(errorType.getErrorBody(),errorType.getErrorCode());
			}	
			return AppUtil.getJsonStringValue(json, "total");
				
		}
		
		
		/**
		 * Returns true whenever it returns at all; a failure always surfaces as the exception, so
		 * callers should rely on the catch rather than the boolean.
		 */
		public  static boolean  delNotice(JSONObject json) throws DxyException{ 
			int success = AppUtil.getJsonIntegerValue(json, "success", 0);
			if (success != 1) {		
				ErrorType errorType = ErrorType.constructErrorBody(json);
				throw new DxyException(errorType.getErrorBody(),errorType.getErrorCode());
			}
			return true;
				
		}
		
		
		/**
		 * The branch order is inverted compared with delNotice, but the behaviour is the same:
		 * true on success, an exception otherwise.
		 */
		public static boolean sendNotice(JSONObject json) throws DxyException{
			int success = AppUtil.getJsonIntegerValue(json, "success",0);
			if (success == 1){
				return true;
			}
			else{
				ErrorType errorType = ErrorType.constructErrorBody(json);
				throw new DxyException(errorType.getErrorBody(),errorType.getErrorCode());
			}
		}
		
		
}
