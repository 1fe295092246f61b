/*
 * Declares two no-argument callbacks, one for the start and one for the end of editing.
 */
package com.drarivik.kbackup.tasklist;

public interface EditListener {
	void onEditStart();
	
	void onEditEnd();
}
