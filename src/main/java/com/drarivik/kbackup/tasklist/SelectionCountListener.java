/*
 * Receives the selected and total counts, which TaskListFragment sums over all adapter groups on
 * each selection change.
 */
package com.drarivik.kbackup.tasklist;

public interface SelectionCountListener {
	public void onCountChanged(int selectCount, int totalCount);
}
