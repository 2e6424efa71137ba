package com.normenix.alabmed.activity.interactive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TopicsTest extends ForumTestBase {

	@Test
	public void topicOpensAndTakesAComment() {
		for (int i = 0; i < 19; i++) {
			server.table("topics").add(new JSONObject().fluentPut("id", "" + (310 + i)).fluentPut("title", "专题" + i)
					.fluentPut("opening", "").fluentPut("content", "").fluentPut("ending", "").fluentPut("image", "")
					.fluentPut("addtime", 1700000000 - i));
		}
		login("zhangsan", "123456");
		Activity page = tab("tab4");
		ListView topics = list(page, R.id.topics_list);
		waitFor("the topics", () -> rows(topics) == 20);
		ListAdapter before = topics.getAdapter();
		pull((PullToRefreshListView) page.findViewById(R.id.topics_list), true);
		waitFor("the pull", () -> topics.getAdapter() != before && rows(topics) == 20);
		topics.getAdapter().getView(topics.getAdapter().getCount() - 1, null, topics).findViewById(R.id.tv_next_ten).performClick();
		waitFor("the last topic", () -> rows(topics) == 21);
		assertEquals(0, topics.getFooterViewsCount());
		shadowOf(topics).performItemClick(1);
		Activity detail = open(started());
		assertEquals("专题：检验标本的正确采集", ((TextView) detail.findViewById(R.id.topic_detail_title)).getText().toString());
		detail.findViewById(R.id.actionbar_right_btn).performClick();
		Activity comments = open(started());
		ListView said = list(comments, R.id.comment_list);
		waitFor("the comments", () -> rows(said) == 1);
		comments.findViewById(R.id.comment_inputbox).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.reply_content)).setText("受益匪浅");
		input.findViewById(R.id.reply_send).performClick();
		waitFor("the comment to be stored", () -> "受益匪浅".equals(last("replies").getString("content")));
		waitFor("the comment to show", () -> rows(said) == 2);
	}
}
