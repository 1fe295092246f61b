/*
 * Response holding a map of named Property entries plus a marker string and a secure key.
 */
package com.drarivik.kbackup.net.request;

import java.util.HashMap;
import java.util.Map;

public final class PropertyBag<T> extends BaseResponse {

	private String marker = null;
	private Map<String, Property<T>> properties = new HashMap<String, Property<T>>();
	private String secureKey = null;

	public final void setMarker(final String marker) {
		this.marker = marker;
	}

	public final String getMarker() {
		return marker;
	}

	public final void setSecureKey(final String secureKey) {
		this.secureKey = secureKey;
	}

	public final Map<String, Property<T>> getProperties() {
		// Returns the live map, so callers add or remove properties in place; it starts empty and
		// is never replaced.
		return properties;
	}

}
