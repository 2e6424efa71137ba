/*
 * Formats a timestamp given in seconds as text, using a caller-supplied SimpleDateFormat pattern
 * and the default time zone.
 */
package com.normenix.alabmed.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String getDateFormat(long timetemp,String format){
		Date date = new Date(timetemp*1000);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String strReturn = sdf.format(date);
		return strReturn;
	}
}
