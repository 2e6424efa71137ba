/*
 * One comment on a news item, holding the commenter's id, name and picture with the comment text
 * and time, all as strings straight from the server.
 */
package com.normenix.alabmed.model;

import java.io.Serializable;

/** 资讯评论 (getCommentList); commentTime is unix seconds as text */
public class NewsComment implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	private String image;
	private String commentTime;
	private String content;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Returns the time text unconverted; any formatting into a date is left to the caller.
	 */
	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
