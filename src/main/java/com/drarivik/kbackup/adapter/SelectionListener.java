/*
 * Receives the summed picture count and total size after each selection change.
 */
package com.drarivik.kbackup.adapter;

public interface SelectionListener {
	public void onSelectionChanged(long count, long size);
}
