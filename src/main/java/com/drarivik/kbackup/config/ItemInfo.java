/*
 * Plain record of one item's progress; -1 in any field means unset.
 */
package com.drarivik.kbackup.config;

public final class ItemInfo {
	public int key;
	public int type;
	public long timestamp;
	public int count;

	public ItemInfo() {
		this.key = -1;
		this.type = -1;
		this.timestamp = -1L;
		this.count = -1;
	}
}
