/*
 * Wraps a caller-supplied SharedPreferences so that string values can be set, read, removed or
 * wiped with one call each.
 */
package com.evmero.utils.resoperate;

import android.content.Context;
import android.content.SharedPreferences;

/** String reads and writes on one preferences file; every write commits at once. */
public class PreferenceOperateUtils {
	private SharedPreferences preferences;

	public PreferenceOperateUtils(Context context, SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void setString(String key, String value) {
		// commit writes synchronously on the calling thread, so on the main thread it blocks until
		// the disk write ends; its boolean result is dropped.
		preferences.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		// defValue is returned when the key is absent; a value of another type stored under the
		// key makes this throw ClassCastException.
		return preferences.getString(key, defValue);
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}

	public void clear() {
		preferences.edit().clear().commit();
	}
}
