/*
 * Holds what transfer tasks share: a type code, a TaskListener, a table and a pause flag; pause
 * and resume only set or clear the flag and always return 0.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.database.BaseTable;
import com.drarivik.kbackup.engine.TaskListener;

public class BaseTransferTask {

	protected int type = 0;
	protected TaskListener engine = null;
	protected BaseTable<CloudItem> callback = null;
	protected boolean paused = false;

	public final int resume() {
		paused = false;
		return 0;
	}

	public final int pause() {
		paused = true;
		return 0;
	}

}
