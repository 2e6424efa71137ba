/*
 * Static helpers shared across screens, holding no state of their own; uidIsEqualUuid reads the
 * logged-in user from MyApplication.userConfig.
 */
package com.normenix.alabmed.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.normenix.alabmed.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用工具: 提示、网络状态、进度框和JSON取值。
 * The JSON getters never throw: the server sends numbers as strings at times ("success":"1"), a
 * missing key or JSON null gives "" or the default, and a missing array gives an empty one.
 */
public class AppUtil {

	/**
	 * Toasts must be shown from a thread with a Looper, normally the UI thread.
	 */
	public static void showShortMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static boolean isNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null, so the manager is checked; having no active network
		// also gives false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static ProgressDialog showProgress(Context context) {
		return showProgress(context, "正在加载，请稍后");
	}

	/**
	 * Shows the dialog at once and returns it; the caller must dismiss it, and context should be
	 * an Activity so the dialog window can attach.
	 */
	public static ProgressDialog showProgress(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
		return dialog;
	}

	public static String getJsonStringValue(JSONObject json, String key) {
		// isNull covers both a missing key and JSON null; without it optString would turn JSON
		// null into the text "null".
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key);
	}

	public static int getJsonIntegerValue(JSONObject json, String key) {
		return getJsonIntegerValue(json, key, 0);
	}

	public static int getJsonIntegerValue(JSONObject json, String key, int def) {
		// The long is cast to int, so the same parsing rules apply: "42" and 42 both give 42.
		return (int) getJsonLong(json, key, def);
	}

	public static long getJsonLongValue(JSONObject json, String key) {
		return getJsonLong(json, key, 0);
	}

	private static long getJsonLong(JSONObject json, String key, long def) {
		if (json == null || json.isNull(key)) {
			return def;
		}
		// Numbers use their long value, so 3.9 gives 3; anything else is parsed as text, so " 7 "
		// gives 7 while "7.5" or true gives def.
		Object value = json.opt(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static JSONObject getJsonObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONObject getJsonObject(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		JSONArray array = json == null ? null : json.optJSONArray(key);
		// An empty array lets callers loop without a null check.
		return array == null ? new JSONArray() : array;
	}

	/** 判断是否为当前登录用户 */
	public static boolean uidIsEqualUuid(String uid) {
		return MyApplication.userConfig.getUserId().equals(uid);
	}

	public static String getFileContent(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// Decoding once at the end, rather than per buffer, keeps multi-byte UTF-8 characters that
		// span two reads intact; in is closed even when a read fails.
		return out.toString("UTF-8");
	}

	/** 文件大小显示, 如 "512B"、"3.4KB"、"1.2MB" */
	public static String displayFileSize(int bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			// Locale.US keeps the decimal point a dot on every device: 1536 gives "1.5KB", 1048576
			// gives "1.0MB".
			return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
		}
		return String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024.0));
	}
}
