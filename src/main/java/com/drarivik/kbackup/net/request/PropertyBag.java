package com.drarivik.kbackup.net.request;

import java.util.HashMap;
import java.util.Map;

public final class PropertyBag<T> extends BaseResponse {

	/**
	 * Marker is null until set; the property map starts empty and is keyed by string.
	 */
	private String marker = null;
	private Map<String, Property<T>> properties = new HashMap<String, Property<T>>();

	public final void setMarker(final String marker) {
		this.marker = marker;
	}

}
