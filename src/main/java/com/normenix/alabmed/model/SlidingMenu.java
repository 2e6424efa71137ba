/*
 * One item of the home channel menu, built from an id, an icon and a name; it is Serializable so
 * menu items can be passed between screens.
 */
package com.normenix.alabmed.model;

import java.io.Serializable;

/** 首页频道菜单项: id is the channel (0 = home), icon a drawable id */
public class SlidingMenu implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int icon;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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
}
