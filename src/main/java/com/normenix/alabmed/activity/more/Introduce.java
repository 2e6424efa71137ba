/*
 * Builds the Intent that opens the introduction page in WebBrowser, passing the localized title
 * and a fixed page address.
 */
package com.normenix.alabmed.activity.more;

import android.content.Context;
import android.content.Intent;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.common.WebBrowser;

/**
 * The feature introduction: a page of the product's site shown in WebBrowser.
 */
public class Introduce {

	public static Intent getIntent(Context context) {
		return WebBrowser.getIntent(context, context.getString(R.string.more_about_introduce),
				"http://api.company.example/Html/introduce");
	}
}
