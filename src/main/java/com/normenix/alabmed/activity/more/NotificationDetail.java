/*
 * Shows one system notification's title and content. getIntent copies both from a
 * SystemNotification into the "title" and "content" extras, and onCreate reads the same keys into
 * the two TextViews, so the keys must match on both sides.
 */
package com.normenix.alabmed.activity.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.db.domain.SystemNotification;

/**
 * One system announcement: its title and full content.
 */
public class NotificationDetail extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_notification_detail);
		createActionBar(true, null, "系统通知", null, -1, -1, null);

		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.content)).setText(getIntent().getStringExtra("content"));
	}

	public static Intent getIntent(Context context, SystemNotification noti) {
		Intent intent = new Intent(context, NotificationDetail.class);
		intent.putExtra("title", noti.getTitle());
		intent.putExtra("content", noti.getContent());
		return intent;
	}
}
