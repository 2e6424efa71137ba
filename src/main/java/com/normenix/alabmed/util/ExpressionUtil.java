/*
 * Scans text with a caller-given regular expression and overlays emoticon pictures, looking each
 * drawable up by name at run time.
 */
package com.normenix.alabmed.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows emoticon tokens as pictures: each "[name]" that matches the given pattern is covered by
 * an ImageSpan of R.drawable.name. The picker grids (assets/expression.txt) insert these tokens.
 */
public class ExpressionUtil {

	/**
	 * Copies the text with its spans (links, remote images) and puts the emoticon pictures over
	 * the tokens. A token whose name is no drawable, such as "[]" or "[local]", stays plain text.
	 */
	public static SpannableString getExpressionImage(Context context, CharSequence text, String pattern) {
		SpannableString spannable = new SpannableString(text);
		// The pattern must match the brackets too, since the first and last characters are cut off
		// to form the name: "[smile]" looks up drawable smile.
		Matcher matcher = Pattern.compile(pattern).matcher(spannable);
		while (matcher.find()) {
			String token = matcher.group();
			// Two characters or fewer leave no name to look up.
			if (token.length() < 3) {
				continue;
			}
			String name = token.substring(1, token.length() - 1);
			int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId != 0) {
				// EXCLUSIVE_EXCLUSIVE keeps text typed next to a token out of its picture span.
				spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/** The same for plain text. */
	public static SpannableString getExpressionString(Context context, String text, String pattern) {
		return getExpressionImage(context, text, pattern);
	}
}
