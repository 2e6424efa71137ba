/*
 * Shows the locally stored system notifications as a list and opens a detail screen for the one
 * tapped. onCreate loads every SystemNotification row through getListData, hands them to
 * NotificationListAdapter and attaches itemClickListener. The listener reads the tapped item back
 * from the list view and builds the next screen's intent with NotificationDetail.getIntent.
 */
package com.normenix.alabmed.activity.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evmero.log.LogManager;
import com.alibaba.fastjson.JSON;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.adapter.NotificationListAdapter;
import com.normenix.alabmed.db.DBHelper;
import com.normenix.alabmed.db.domain.SystemNotification;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统通知
 * 
 */
public class Notification extends BaseActivity {
	
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_notification);
		
		createActionBar(true, null, "系统通知", null, -1, -1, null);

		mList = (ListView) findViewById(R.id.notification_list);
		mList.setAdapter(new NotificationListAdapter(this, getListData()));
		mList.setOnItemClickListener(itemClickListener);
	}

	/**
	 * A database error is printed and swallowed, and a null result becomes an empty list, so the
	 * adapter never receives null and the screen shows an empty list instead of failing.
	 */
	private List<SystemNotification> getListData() {
		List<SystemNotification> list = null;
		DbUtils db = DBHelper.getDb();
		try {
			list = db.findAll(SystemNotification.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<SystemNotification>();
		}
		return list;
	}

	/**
	 * Created with the activity but only fired on clicks, by which time onCreate has assigned
	 * mList.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SystemNotification noti = (SystemNotification) mList
					.getItemAtPosition(position);
			// Guards against a position with no item, in which case the tap does nothing.
			if (noti != null) {
				LogManager.d(JSON.toJSONString(noti));
				start_activity(NotificationDetail.getIntent(mContext, noti));
			}
		}
	};

	/**
	 * Entry point other screens use to open this list.
	 */
	public static Intent getIntent(Context context){
		Intent i = new Intent(context,Notification.class);
		return i;
	}
}
