package com.drarivik.kbackup.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 子Item
 *
 */
public class DetailItem {
	/**
	 * One child row. The first entry of ids is its list id, and paths are what selection changes
	 * report.
	 */
	public boolean selected;
	public boolean disabled;
	public boolean hidden;
	public List<Long> ids = new ArrayList<Long>();
	public List<String> paths = new ArrayList<String>();
	/**
	 * Whether the entry is already in the cloud, and whether it is marked for restore; the
	 * builders preselect by one or the other.
	 */
	public boolean syncedFlag;
	public boolean syncModeFlag;
}
