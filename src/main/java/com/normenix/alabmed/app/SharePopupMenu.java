/*
 * Holds one share menu entry: an image resource id and its title.
 */
package com.normenix.alabmed.app;

/**
 * 分享pop item
 */
public class SharePopupMenu {
	public SharePopupMenu() {

	}

	public SharePopupMenu(int imageResource, String title) {
		this.imageRes = imageResource;
		this.name = title;
	}

	public int imageRes;
	public String name;
}
