/*
 * Null-safe checks on strings: emptiness, and whole-string matches against precompiled email and
 * mobile-number patterns.
 */
package com.evmero.utils;

import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * \w matches only ASCII letters, digits and underscore, so addresses with other characters
	 * fail; the domain needs at least one dot.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** 中国大陆手机号: 11位, 1开头 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Whitespace counts as content, so " " is not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isEmail(String str) {
		return isNotEmpty(str) && EMAIL.matcher(str).matches();
	}

	public static boolean isMobile(String str) {
		return isNotEmpty(str) && MOBILE.matcher(str).matches();
	}
}
