/*
 * One lab report row from the report lists, holding the ids, patient name and age, time, doctor
 * and sample as the server sent them; time is kept as text, not parsed.
 */
package com.normenix.alabmed.model;

import java.io.Serializable;

/** 检验报告 (medreportGetList* root items) */
public class MedicalReport implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String barcode;
	private String name;
	/**
	 * An int, so a missing age reads as 0 rather than null.
	 */
	private int age;
	private String time;
	private String doctor;
	private String sample;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public String getSample() {
		return sample;
	}

	public void setSample(String sample) {
		this.sample = sample;
	}
}
