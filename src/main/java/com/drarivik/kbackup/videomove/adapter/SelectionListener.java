/*
 * Callback run after the video selection changes, for example by selectAll.
 */
package com.drarivik.kbackup.videomove.adapter;

public interface SelectionListener {
	void onSelectionChanged();
}
