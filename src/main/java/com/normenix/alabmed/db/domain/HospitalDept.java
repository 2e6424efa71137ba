/*
 * A department row read from the local hospital_dept table; name is filled by the database
 * mapping, as the class offers no setter for it.
 */
package com.normenix.alabmed.db.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A hospital department offered when completing the doctor profile; the same list for every hospital.
 */
@Table(name = "hospital_dept")
public class HospitalDept extends BaseEntity {
	private static final long serialVersionUID = 1L;

	@Column(column = "name")
	private String name;

	public String getName() {
		return name;
	}
}
