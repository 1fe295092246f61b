/*
 * Holds one call-log row: contact name, photo path, direction and call time.
 */
package com.drarivik.kbackup.adapter;

public final class CallLogItem extends DetailItem {

	public String name;
	public String photoPath;
	public boolean incoming;
	/**
	 * Call time in epoch milliseconds, compared with the current time to pick the label.
	 */
	public long time;

}
