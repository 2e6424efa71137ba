package com.normenix.alabmed.activity.interactive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MicroTopicsTest extends ForumTestBase {

	@Test
	public void microTopicTakesAReply() {
		login("zhangsan", "123456");
		FragmentActivity page = (FragmentActivity) tab("tab4");
		((TabHost) page.findViewById(R.id.tabhost)).setCurrentTabByTag("tab3");
		waitFor("the micro-topic tab", () -> page.getSupportFragmentManager().findFragmentByTag("tab3") != null
				&& page.getSupportFragmentManager().findFragmentByTag("tab3").getView() != null);
		ListView topics = ((PullToRefreshListView) page.getSupportFragmentManager().findFragmentByTag("tab3").getView()
				.findViewById(R.id.topics_list)).getRefreshableView();
		waitFor("the micro-topics", () -> rows(topics) == 2);
		shadowOf(topics).performItemClick(1);
		Activity topic = open(started());
		ListView replies = list(topic, R.id.topic_reply_list);
		waitFor("the replies", () -> rows(replies) == 1);

		topic.findViewById(R.id.topic_reply_inputbox).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		box.findViewById(R.id.reply_send).performClick();
		assertEquals(topic.getString(R.string.send_fail_notice), ShadowToast.getTextOfLatestToast());
		((EditText) box.findViewById(R.id.reply_content)).setText("抽血后及时离心");
		box.findViewById(R.id.reply_send).performClick();
		waitFor("the reply in the list", () -> rows(replies) == 2);
		assertEquals(topic.getString(R.string.reply_success), ShadowToast.getTextOfLatestToast());
	}
}
