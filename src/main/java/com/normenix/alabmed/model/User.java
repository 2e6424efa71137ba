/*
 * Maps user data from server JSON into User objects for a single profile, a user list and an OAuth
 * login, and checks a registration result. Every method first requires success to be 1 and
 * otherwise throws DxyException from ErrorType. The single-user parsers read from the data object
 * and the list parser from the root array. Each fills a different subset of fields, so fields it
 * does not fill stay null.
 */
package com.normenix.alabmed.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ErrorType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class User implements Serializable {

	private static final long serialVersionUID = -2448580345574567749L;
	/**
	 * Tells fastjson to map the uid key to userId; the hand-written parsers below read uid
	 * themselves and do not rely on this annotation.
	 */
	@JSONField(name = "uid")
	public String userId;
	public String username;
	public String image;
	public String nickname;
	public String email;
	public String phone;
	public String remark;
	public String isReport;
	public String reportArea;
	public String state;
	public String hospitalCode;
	/**
	 * None of the parsers here set password, so it is null on every User they return.
	 */
	public String password;

	public User() {
	}

	public static User parse(JSONObject json) throws DxyException {
		int success = AppUtil.getJsonIntegerValue(json, "success", 0);
		if (success != 1) {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(),
					errorType.getErrorCode());
		}

		User user = new User();
		// Fields are read from the nested data object rather than from the top level of the
		// response.
		JSONObject object = AppUtil.getJsonObject(json, "data");
		user.userId = AppUtil.getJsonStringValue(object, "uid");
		user.username = AppUtil.getJsonStringValue(object, "username");
		user.image = AppUtil.getJsonStringValue(object, "image");
		user.nickname = AppUtil.getJsonStringValue(object, "nickname");
		user.email = AppUtil.getJsonStringValue(object, "email");
		user.phone = AppUtil.getJsonStringValue(object, "phone");
		user.remark = AppUtil.getJsonStringValue(object, "remark");
		user.isReport = AppUtil.getJsonStringValue(object, "isReport");
		user.reportArea = AppUtil.getJsonStringValue(object, "reportArea");
		user.state = AppUtil.getJsonStringValue(object, "state");
		// Only parse reads hoscode into hospitalCode; users from parseList and oauthParse keep it
		// null.
		user.hospitalCode = AppUtil.getJsonStringValue(object, "hoscode");

		return user;

	}

	public static List<User> parseList(JSONObject json) throws DxyException {
		int success = AppUtil.getJsonIntegerValue(json, "success", 0);
		if (success != 1) {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(),
					errorType.getErrorCode());
		}
        List<User> users = new ArrayList<>();
		// Each element of root becomes one User in array order; an empty array yields an empty
		// list.
		JSONArray array = AppUtil.getJsonArray(json, "root");
		for (int i = 0; i < array.length(); i++) {
			User user = new User();
			JSONObject object = AppUtil.getJsonObject(array, i);
			user.userId = AppUtil.getJsonStringValue(object, "uid");
			user.username = AppUtil.getJsonStringValue(object, "username");
			user.image = AppUtil.getJsonStringValue(object, "image");
			user.nickname = AppUtil.getJsonStringValue(object, "nickname");
			user.email = AppUtil.getJsonStringValue(object, "email");
			user.phone = AppUtil.getJsonStringValue(object, "phone");
			user.remark = AppUtil.getJsonStringValue(object, "remark");
			user.isReport = AppUtil.getJsonStringValue(object, "isReport");
			user.reportArea = AppUtil.getJsonStringValue(object, "reportArea");
			user.state = AppUtil.getJsonStringValue(object, "state");
			users.add(user);
		}
		return users;

	}

	public static User oauthParse(JSONObject json) throws DxyException {
		int success = AppUtil.getJsonIntegerValue(json, "success", 0);
		if (success != 1) {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(),
					errorType.getErrorCode());
		}
        // Only the seven fields from userId to remark are set; isReport, reportArea, state and
        // hospitalCode stay null, unlike in parse.
        User oauthUser = new User();
		JSONObject object = AppUtil.getJsonObject(json, "data");
		oauthUser.userId = AppUtil.getJsonStringValue(object, "uid");
		oauthUser.username = AppUtil.getJsonStringValue(object, "username");
		oauthUser.image = AppUtil.getJsonStringValue(object, "image");
		oauthUser.nickname = AppUtil.getJsonStringValue(object, "nickname");
		oauthUser.email = AppUtil.getJsonStringValue(object, "email");
		oauthUser.phone = AppUtil.getJsonStringValue(object, "phone");
		oauthUser.remark = AppUtil.getJsonStringValue(object, "remark");

		return oauthUser;

	}
	/** 解析注册结果，失败时抛出异常
	 */
	public static boolean registerParse(JSONObject json) throws DxyException {

		// Registration has no payload to read: the method returns true on success and otherwise
		// throws, never returning false.
		int success = AppUtil.getJsonIntegerValue(json, "success", 0);
		if (success != 1) {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(),
					errorType.getErrorCode());
		}

		return true;

	}
}
