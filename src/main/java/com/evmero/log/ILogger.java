/*
 * Declares the level methods of android.util.Log, from verbose to wtf with an optional Throwable,
 * plus a println that takes a numeric priority and open/close calls. Implementations decide where
 * the text goes.
 */
package com.evmero.log;

/** A log destination beside logcat; each call returns 0, or -1 when open/close fails. */
public interface ILogger {
	int open();

	int close();

	int println(int priority, String tag, String msg);

	int v(String tag, String msg);

	int v(String tag, String msg, Throwable tr);

	int d(String tag, String msg);

	int d(String tag, String msg, Throwable tr);

	int i(String tag, String msg);

	int i(String tag, String msg, Throwable tr);

	int w(String tag, String msg);

	int w(String tag, Throwable tr);

	int w(String tag, String msg, Throwable tr);

	int e(String tag, String msg);

	int e(String tag, String msg, Throwable tr);

	int wtf(String tag, String msg);

	int wtf(String tag, Throwable tr);

	int wtf(String tag, String msg, Throwable tr);
}
