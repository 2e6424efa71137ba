/*
 * A notification kept in the local system_notification table, keyed by the inherited _id, with its
 * title, text and time each mapped to a column.
 */
package com.normenix.alabmed.db.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 系统通知, kept in the local normenix database.
 */
@Table(name = "system_notification")
public class SystemNotification extends BaseEntity {
	private static final long serialVersionUID = 1L;

	@Column(column = "title")
	private String title;

	@Column(column = "content")
	private String content;

	/**
	 * Stored as milliseconds since 1970.
	 */
	@Column(column = "notify_time")
	private Date notifyTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getNotifyTime() {
		return notifyTime;
	}

	/**
	 * Keeps the given Date object itself, so changing that object later also changes this
	 * notification before it is saved.
	 */
	public void setNotifyTime(Date notifyTime) {
		this.notifyTime = notifyTime;
	}
}
