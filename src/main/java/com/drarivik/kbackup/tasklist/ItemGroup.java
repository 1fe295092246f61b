/*
 * A named group of MediaItem entries, whose list starts empty and whose name starts null.
 */
package com.drarivik.kbackup.tasklist;

import java.util.ArrayList;

public final class ItemGroup {

	public String name;
	public ArrayList<MediaItem> items;
	
	public ItemGroup() {
		super();

		this.items = new ArrayList<MediaItem>();
	}
}
