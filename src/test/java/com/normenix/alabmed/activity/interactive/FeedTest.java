package com.normenix.alabmed.activity.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.guide.GuideCategoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class FeedTest extends ForumTestBase {

	@Test
	public void feedTakesAPostAndAReply() throws Exception {
		login("zhangsan", "123456");
		ActivityController<GuideCategoryActivity> c = Robolectric.buildActivity(GuideCategoryActivity.class).setup();
		Activity feed = c.get();
		ListView items = list(feed, R.id.guide_list);
		waitFor("the feed", () -> rows(items) == 3);
		feed.findViewById(R.id.user_right_btn).performClick();
		Activity post = open(shadowOf(feed).getNextStartedActivity());
		((EditText) post.findViewById(R.id.forum_content)).setText("今天值夜班");
		post.findViewById(R.id.forum_gallery).performClick();
		pickPicture(post);
		post.findViewById(R.id.forum_post).performClick();
		waitFor("the feed post", post::isFinishing);
		assertTrue(last("feeds").getString("content"), last("feeds").getString("content").matches("今天值夜班<br/><img src=\".*\"/>"));
		c.pause().resume();
		waitFor("the new feed item", () -> rows(items) == 4);
		assertTrue(((TextView) items.getAdapter().getView(1, null, items).findViewById(R.id.guides_list_item_desc))
				.getText().toString().contains("今天值夜班"));

		shadowOf(items).performItemClick(1);
		Activity item = open(shadowOf(feed).getNextStartedActivity());
		waitFor("the feed item", () -> item.findViewById(R.id.sminfo_header_content) != null);
		item.findViewById(R.id.actionbar_right_btn).performClick();
		Activity reply = open(shadowOf(item).getNextStartedActivity());
		((EditText) reply.findViewById(R.id.sminfo_content)).setText("辛苦");
		reply.findViewById(R.id.sminfo_expression).performClick();
		GridView faces = (GridView) reply.findViewById(R.id.expression_gridview1);
		faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 1);
		reply.findViewById(R.id.sminfo_post).performClick();
		waitFor("the feed reply", reply::isFinishing);
		assertEquals(last("feeds").getString("tid"), last("feedReplies").getString("tid"));
		assertEquals("辛苦[baiyan]", last("feedReplies").getString("content"));
	}
}
