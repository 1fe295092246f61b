/*
 * Callbacks for a finished load, a new item count and a reload; LoadTask, DeleteTask and
 * TaskListFragment call them.
 */
package com.drarivik.kbackup.tasklist;

public interface ListCallback {
	void onLoaded();
	void onCountUpdate(final int count);
	void onReload();
}
