/*
 * Declares a single no-argument refresh callback.
 */
package com.drarivik.kbackup.tasklist;

public interface RefreshListener {
	void onRefresh();
}
