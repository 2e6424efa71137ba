/*
 * Serializable user profile with every value held as a string. fastjson fills image from the JSON
 * key "uid_image" through the JSONField annotation; the other fields take their own names.
 */
package com.normenix.alabmed.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PerInfo implements Serializable{
	private static final long serialVersionUID = 7008952777170015553L;
	
	public String username;
	public String password;
	public String uid;
	
	@JSONField(name="uid_image")
	public String image;
	public String nickname;
	public String type;
	public String feeds;
	public String threads;
	public String follower;
	public String following;
	public String credits;
	public String extcredits2;
	
	/**
	 * credits and extcredits2 are left out of this output.
	 */
	@Override
	public String toString() {
		return "PerInfo [username=" + username + ", password=" + password
				+ ", uid=" + uid + ", image=" + image + ", nickname="
				+ nickname + ", type=" + type + ", feeds=" + feeds
				+ ", threads=" + threads + ", follower=" + follower
				+ ", following=" + following + "]";
	}
	
}
