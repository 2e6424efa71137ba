/*
 * Generic reply envelope that fastjson fills through the setters, typed by the item class T for
 * both the list and the single value.
 */
package com.normenix.alabmed.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the endpoints read with fastjson: result 1 means success, otherwise errorMsg (and
 * errorCode) say why. A list arrives in root, a single value in data.
 */
public class Response<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Any value other than 1 is a failure, including 0 when the reply has no result field at all.
	 */
	private int result;
	private int errorCode;
	private String errorMsg;
	private int total;
	/**
	 * Null, not empty, when the reply carries no list, so callers test it before looping.
	 */
	private List<T> root;
	private T data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<T> getRoot() {
		return root;
	}

	public void setRoot(List<T> root) {
		this.root = root;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
