/*
 * One entry in the report page's service list; it is not Serializable, so unlike most models it
 * cannot be put into an Intent as one.
 */
package com.normenix.alabmed.model;

/** 查报告页的服务项: icon is a drawable id */
public class Service {

	private int icon;
	private String name;
	private String summary;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
