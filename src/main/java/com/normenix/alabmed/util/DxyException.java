/*
 * A checked exception that carries an integer status code along with its message and cause.
 * Constructors that take no code set it to -1.
 */
package com.normenix.alabmed.util;

public class DxyException extends Exception {
	private int statusCode;

	public DxyException(Exception cause) {
		super(cause);
		this.statusCode = -1;
	}

	public DxyException(String msg) {
		super(msg);
		this.statusCode = -1;
	}

	public DxyException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public DxyException(String msg, Exception cause) {
		super(msg, cause);
		this.statusCode = -1;
	}

	public DxyException(String msg, Exception cause, int statusCode) {
		super(msg, cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return this.statusCode;
	}
}
