/*
 * Static debug and error helpers that write to logcat under the single tag below, so callers pass
 * only the message and, for errors, an optional Throwable.
 */
package com.evmero.log;

import android.util.Log;

/** App-wide logging to logcat; a null message is logged as "null". */
public class LogManager {
	private static final String TAG = "alabmed";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
