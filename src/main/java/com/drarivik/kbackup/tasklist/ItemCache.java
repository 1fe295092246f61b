/*
 * Holds one TaskItemState per list group of a MainBottomFragment in a SparseArray and can release
 * them all in one step. The constructor calls release, which through clear creates the empty
 * array. Later calls to clear release each state before emptying the array, and finalize runs the
 * same clear. TaskListHandler looks up a group's state here when a progress message arrives.
 */
package com.drarivik.kbackup.tasklist;

import android.util.SparseArray;

/**
 * item cache
 *
 */
final class ItemCache {

	final MainBottomFragment owner;
	
	 /**
	  * Keyed by group position, which TaskListHandler takes from msg.arg2; clear keeps it non-null
	  * after construction.
	  */
	 SparseArray<TaskItemState> items = null;


	public ItemCache(MainBottomFragment owner) {
		this.owner = owner;
		release();
	}

	final void release() {
		clear();
	}

	/**
	 * 清除所有数据
	 */
	final void clear() {

		// 数据释放掉
		if( items == null){
			items = new SparseArray<TaskItemState>();
		}else{
			for (int i = 0; i < items.size(); i++) {
				TaskItemState tmp = items.get(items.keyAt(i));
				// Each state is released before the array is emptied, so its progress animator is
				// stopped.
				tmp.release();
			}
			items.clear();
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected final void finalize() throws Throwable {
		try {
			clear();
		} catch ( Exception ex) {
			// The exception is only printed, so super.finalize in the finally block still runs.
			ex.printStackTrace();
		}finally{
			super.finalize();
		}
	}
}
