/*
 * One news row for the home feed, a channel or the favourites list, filled by JSON mapping through
 * its setters. The same text fields exist twice, once at the top level and once in the nested
 * Data, and which copy is set depends on the list the item came from, so code reading an item has
 * to know its source. type is an int, so an item without one reads as 0.
 */
package com.normenix.alabmed.model;

import java.io.Serializable;

/**
 * 资讯条目 (newhomepush / newchannelinfo / collectlist). Home items carry their text inside data;
 * channel items carry it at the top level. type picks the row layout (0 text, 1 three pictures,
 * 3 micro topic).
 */
public class NewsHomePush implements Serializable {

	/**
	 * Fixed version id for Java serialisation; changing it makes copies serialised earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String categoryId;
	private String url;
	private String title;
	private String description;
	private String publishTime;
	private String thumb;
	private String thumb2;
	private String thumb3;
	private String newsId;
	private String favoriteId;
	private int type;
	/**
	 * Null for items whose JSON has no data object, since the mapping leaves absent fields unset.
	 */
	private Data data;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThumb2() {
		return thumb2;
	}

	public void setThumb2(String thumb2) {
		this.thumb2 = thumb2;
	}

	public String getThumb3() {
		return thumb3;
	}

	public void setThumb3(String thumb3) {
		this.thumb3 = thumb3;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Lists only the identifying fields and the type, leaving out text and pictures, so log lines
	 * stay short.
	 */
	@Override
	public String toString() {
		return "NewsHomePush [id=" + id + ", categoryId=" + categoryId
				+ ", url=" + url + ", title=" + title + ", type=" + type
				+ ", newsId=" + newsId + ", favoriteId=" + favoriteId + "]";
	}

	/** 首页条目的内容部分 */
	public static class Data implements Serializable {

		/**
		 * Data is a static nested class, so a JSON mapper can create it without an outer
		 * NewsHomePush instance; it is Serializable so the whole item serialises together.
		 */
		private static final long serialVersionUID = 1L;
		private String title;
		private String description;
		private String publishTime;
		private String thumb;
		private String thumb2;
		private String thumb3;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getPublishTime() {
			return publishTime;
		}

		public void setPublishTime(String publishTime) {
			this.publishTime = publishTime;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}

		public String getThumb2() {
			return thumb2;
		}

		public void setThumb2(String thumb2) {
			this.thumb2 = thumb2;
		}

		public String getThumb3() {
			return thumb3;
		}

		public void setThumb3(String thumb3) {
			this.thumb3 = thumb3;
		}
	}
}
