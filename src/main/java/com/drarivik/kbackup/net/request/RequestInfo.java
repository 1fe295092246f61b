/*
 * Pairs a URL with a header map. The map starts empty, and setHeaders replaces it by reference, so
 * later changes to the caller's map are seen here.
 */
package com.drarivik.kbackup.net.request;

import java.util.HashMap;
import java.util.Map;

public final class RequestInfo {

	private String url = null;
	private Map<String, String> headers = new HashMap<String, String>();

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return url;
	}

	public final void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public final Map<String, String> getHeaders() {
		return headers;
	}

}
