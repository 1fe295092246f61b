/*
 * Callback fired after a list item's check state is toggled.
 */
package com.drarivik.kbackup.videomove.adapter;

public interface SelectionListener2 {
	void onSelectionChanged();
}
