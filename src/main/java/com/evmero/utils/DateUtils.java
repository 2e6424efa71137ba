/*
 * Converts between Date and text. A new SimpleDateFormat is built on every call, so no formatter
 * state is shared between threads. Both directions use the China locale and the device's default
 * time zone.
 */
package com.evmero.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm";

	/** "yyyy-MM-dd" text as a Date; null when empty or not a date */
	public static Date parseDate(String str) {
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		try {
			// parse reads from the start of the text, so trailing text after a valid date is
			// ignored rather than rejected.
			return new SimpleDateFormat(DATE, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The date must not be null: format throws on it.
	 */
	public static String formatDate(Date date) {
		return new SimpleDateFormat(DATE, Locale.CHINA).format(date);
	}

	/** milliseconds as "yyyy-MM-dd HH:mm" */
	public static String format(long millis) {
		return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date(millis));
	}
}
