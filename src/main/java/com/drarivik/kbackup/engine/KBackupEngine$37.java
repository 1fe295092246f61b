package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.data.SyncHelper;

import java.util.concurrent.Callable;

class KBackupEngine$37 implements Callable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$37(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Contacts sync. State 2 marks the sync as running and state 3 marks it as finished.
	 */
	public Integer runTask() {

		boolean flag = true;

		this.engine.statusLock.lock();

		// If an update is in state 2 at the start, the sync runs with flag false.
		if (this.engine.rescanMode == 2) {

			flag = false;

		}

		boolean flag1 = false;

		this.engine.retryLimit = 2;
		this.engine.statusLock.unlock();

		Integer integer = this.engine.contactStore.sync(false, flag);

		this.engine.statusLock.lock();
		if (this.engine.rescanMode == 3) {

			this.engine.rescanMode = 1;
			flag1 = true;

		}

		this.engine.retryLimit = 3;
		this.engine.statusLock.unlock();

		// A notification is sent only if an update was in state 2 at the start and reached state 3
		// by the end.
		if ((!flag) && (flag1)) {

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
