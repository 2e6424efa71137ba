/*
 * Saves one last-time string in a private preferences file whose name and key are both
 * "last_time"; the string "0" means nothing has been saved.
 */
package com.normenix.alabmed.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class MsgLastTimeConfig {

	private static final String KEY_LAST_TIME = "last_time";

	private SharedPreferences msgLastTimeConfig;

	public MsgLastTimeConfig(Context context) {
		msgLastTimeConfig = context.getSharedPreferences(KEY_LAST_TIME,Context.MODE_PRIVATE);
	}

	
	/**
	 * 保存最后时间
	 */
	public void setLastTime(String ltime) {
		Editor edit = msgLastTimeConfig.edit();
		edit.putString(KEY_LAST_TIME, ltime);
		edit.commit();
	}
	public String getLastTime() {
		return msgLastTimeConfig.getString(KEY_LAST_TIME, "0");
	}
	/**
	 * 判断是否已保存最后时间
	 */
	public boolean isCache() {
		// Returns true once a value other than "0" has been saved; after clear, the default "0"
		// makes it false again.
		return !getLastTime().equals("0");
	}
	

	/**
	 * 清除保存的时间
	 */
	public void clear() {
		Editor edit = msgLastTimeConfig.edit();
		edit.clear();
		edit.commit();
	}

}
