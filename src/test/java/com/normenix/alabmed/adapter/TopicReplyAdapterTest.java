/*
 * Binds one TopicReply through TopicReplyAdapter and expects only the known emoticon token to
 * become an ImageSpan. In "好[haha]，[nosuchface]", 好 sits at index 0 and [haha] covers indexes 1 to
 * 6, so the span runs from 1 to an end of 7. The unknown [nosuchface] is expected to stay plain
 * text, which gives one span in all.
 */
package com.normenix.alabmed.adapter;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.TopicReply;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A comment's emoticon token is shown as the picture of that name, as the comment list binds it. */
@RunWith(RobolectricTestRunner.class)
public class TopicReplyAdapterTest {

	@Test
	public void emoticonTokenBecomesItsPicture() {
		TopicReply reply = new TopicReply();
		reply.comment = "好[haha]，[nosuchface]";
		View row = new TopicReplyAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(reply), null)
				.getView(0, null, null);
		Spanned text = (Spanned) ((TextView) row.findViewById(R.id.topic_reply_item_reply)).getText();
		ImageSpan[] pictures = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, pictures.length);
		assertEquals(1, text.getSpanStart(pictures[0]));
		assertEquals(7, text.getSpanEnd(pictures[0]));
	}
}
