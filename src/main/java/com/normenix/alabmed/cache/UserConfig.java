package com.normenix.alabmed.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.model.User;
import com.normenix.alabmed.util.Base64Util;

public class UserConfig {

	private static final String KEY_USER_ID = "user_id";

	private static final String KEY_USER_INFO = "user_info";
	private SharedPreferences userConfig;

	public UserConfig(Context context) {
		userConfig = context.getSharedPreferences("user_config",
				Context.MODE_PRIVATE);
	}

	
	/**
	 * 保存用户id
	 */
	public void setUserId(String uId) {
		Editor edit = userConfig.edit();
		edit.putString(KEY_USER_ID, uId);
		edit.commit();
	}
	public String getUserId() {
		// "0" means no user. isLogin depends on this default, so a stored id of "0" also counts as
		// logged out.
		return userConfig.getString(KEY_USER_ID, "0");
	}
	/**
	 * 判断是否登录
	 */
	public boolean isLogin() {
		return !getUserId().equals("0");
	}
	
	/**
	 * 保存用户信息
	 */
	public void setUserInfo(User user) {
		Editor edit = userConfig.edit();
		edit.putString(KEY_USER_INFO, Base64Util.objectToString(user));
		edit.commit();
	}

	/**
	 * 获取用户信息
	 */
	public User getUserInfo() {
		// An empty string is passed when no user info has been saved.
		return (User) Base64Util.stringToObject(userConfig.getString(
				KEY_USER_INFO, ""));
	}

	/**
	 * 清除用户数据
	 */
	public void clear() {
		// Removes both the id and the user info, so isLogin returns false afterwards, and closes the
		// report gate that this user's hospital login opened.
		Editor edit = userConfig.edit();
		edit.clear();
		edit.commit();
		MyApplication.allowedCheckReport = false;
	}

}
