/*
 * Holds an error code and message from a response; the code reads -1 until setCode is called.
 */
package com.drarivik.kbackup.net.request;

public class ErrorInfo {

	private int code = -1;
	private String message = null;

	public final void setCode(final int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

}
