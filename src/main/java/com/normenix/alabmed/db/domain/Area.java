/*
 * Maps rows of the area table to objects through the xUtils @Table and @Column annotations, one
 * field per column; only name and code have getters.
 */
package com.normenix.alabmed.db.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A province (level 0), city or county; fid is the _id of the area it belongs to.
 */
@Table(name = "area")
public class Area extends BaseEntity {
	private static final long serialVersionUID = 1L;

	@Column(column = "name")
	private String name;

	/**
	 * Administrative division code; a county's code is sent to getHospitalByArea.
	 */
	@Column(column = "code")
	private String code;

	@Column(column = "level")
	private int level;

	@Column(column = "fid")
	private int fid;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
