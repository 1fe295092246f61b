/*
 * Response carrying a list of strings. It starts as an empty list, and setItems replaces it by
 * reference, null included.
 */
package com.drarivik.kbackup.net.request;

import java.util.ArrayList;
import java.util.List;

public final class ItemList extends BaseResponse {

	private List<String> items = new ArrayList<String>();

	public final List<String> getItems() {
		return items;
	}

	public final void setItems(List<String> items) {
		this.items = items;
	}

}
