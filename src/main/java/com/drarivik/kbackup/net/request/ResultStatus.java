/*
 * Result code and message pair; the code reads -1 and the message null until they are set.
 */
package com.drarivik.kbackup.net.request;

public final class ResultStatus {

	private int code = -1;
	private String message = null;

	public final int getCode() {
		return code;
	}
	
	public final void setCode(final int code) {
		this.code = code;
	}

	public final String getMessage() {
		return message;
	}
	
	public final void setMessage(final String message) {
		this.message = message;
	}

}
