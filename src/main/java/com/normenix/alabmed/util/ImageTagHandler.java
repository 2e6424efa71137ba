/*
 * An Html.TagHandler to pass to Html.fromHtml together with the context used to open links; it
 * acts once, at the close of the html element, on the spans already built.
 */
package com.normenix.alabmed.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import org.xml.sax.XMLReader;

/**
 * Makes the pictures of parsed HTML tappable: when the document closes, each picture with a
 * source gets a link that opens that source. The TextView needs a link movement method.
 */
public class ImageTagHandler implements Html.TagHandler {
	private Context mContext;

	public ImageTagHandler(Context context) {
		mContext = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// Html handles <img> itself; "html" is the outermost element, closed after every picture.
		if (opening || !tag.equalsIgnoreCase("html")) {
			return;
		}
		for (ImageSpan image : output.getSpans(0, output.length(), ImageSpan.class)) {
			final String source = image.getSource();
			// startsWith "http" also admits https; other sources get no link.
			if (source == null || !source.startsWith("http")) {
				continue;
			}
			// The link covers exactly the picture's range, so tapping the picture triggers it.
			output.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(source));
					// NEW_TASK lets mContext be any Context, not only an Activity, when starting
					// the viewer.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// With no app to open the link, the tap does nothing.
						e.printStackTrace();
					}
				}
			}, output.getSpanStart(image), output.getSpanEnd(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
