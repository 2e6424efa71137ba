/*
 * One hospital for the area picker, extending SortModel and adding the server id plus the
 * province, city and county names, which stay null until the picker sets them.
 */
package com.normenix.alabmed.model;

import com.evmero.widget.sidebar.SortModel;

/**
 * 医院 (getHospitalByArea root items: id, name). The picker fills in the area names.
 */
public class Hospital extends SortModel {

	private static final long serialVersionUID = 1L;
	private String id;
	private String province;
	private String city;
	private String county;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}
}
