/*
 * Base class of the locally stored entities: it supplies the integer key in column _id, so each
 * subclass maps only its own columns.
 */
package com.normenix.alabmed.db.domain;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * The id of every entity, in column _id, which the Foreign and Finder annotations refer to.
 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(column = "_id")
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
