/*
 * Base for response objects, carrying a request id that stays null until set; ItemList and
 * PropertyBag extend it.
 */
package com.drarivik.kbackup.net.request;

public class BaseResponse {

	private String requestId = null;

	public final void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public final String getRequestId() {
		return requestId;
	}

}
