/*
 * Carries a user's id, name, picture and type between screens; being Serializable, it can travel
 * in an Intent or Bundle.
 */
package com.normenix.alabmed.model;

import java.io.Serializable;

/** 个人主页所看的用户, handed to its tabs */
public class DyUser implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String uName;
	public String uImg;
	public String type;

	public void setId(String id) {
		this.id = id;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public void setuImg(String uImg) {
		this.uImg = uImg;
	}

	public void setType(String type) {
		this.type = type;
	}
}
