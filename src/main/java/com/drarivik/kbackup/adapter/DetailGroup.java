package com.drarivik.kbackup.adapter;

public class DetailGroup {
	public long id;
	public String name;
	/**
	 * selectedCount measured against total picks the group box image: 0 is none, below total is
	 * partial, equal is full.
	 */
	public long selectedCount;
	public int total;
	public boolean checked;
	public boolean expandable;
	/**
	 * Time of the last backup or restore of this kind, 0 in the global view.
	 */
	public long lastTime;

}
