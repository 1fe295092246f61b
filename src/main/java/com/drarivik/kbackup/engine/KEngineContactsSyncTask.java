/*
 * Runs contactStore.sync as a Callable and returns its Integer. Under statusLock, retryLimit is 2
 * during the sync and 3 afterwards, so KEngineContactsRecoverTask can tell whether a sync is
 * running.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.data.SyncHelper;

import java.util.concurrent.Callable;

class KEngineContactsSyncTask implements Callable {

	final /* synthetic */ KBackupEngine engine;

	KEngineContactsSyncTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	public Integer runTask() {

		boolean noUpdatePending = true;

		this.engine.statusLock.lock();

		// If an update is in state 2 at the start, the sync runs with noUpdatePending false.
		if (this.engine.rescanMode == 2) {

			noUpdatePending = false;

		}

		boolean updateFinished = false;

		this.engine.retryLimit = 2;
		this.engine.statusLock.unlock();

		// The lock is released around the sync, so other tasks can change rescanMode and
		// retryLimit while it runs.
		Integer integer = this.engine.contactStore.sync(false, noUpdatePending);

		this.engine.statusLock.lock();
		// rescanMode 3 here means a contact update finished during the sync; notification follows
		// only if rescanMode was also 2 at the start.
		if (this.engine.rescanMode == 3) {

			this.engine.rescanMode = 1;
			updateFinished = true;

		}

		this.engine.retryLimit = 3;
		this.engine.statusLock.unlock();

		if ((!noUpdatePending) && (updateFinished)) {

			this.engine.contactStore.notifyChanged();

		}

		SyncHelper.afterSync(this.engine.appContext);
		return integer;

	}

	@Override
	public Object call() throws Exception {
		return this.runTask();
	}
}
