/*
 * Applies a captured contact list through contactStore, then uses statusLock together with
 * KEngineContactsSyncTask to decide who marks the update finished and notifies.
 */
package com.drarivik.kbackup.engine;

import java.util.List;

class KEngineContactsRecoverTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;
	final /* synthetic */ List          list;

	KEngineContactsRecoverTask(KBackupEngine kbackupengine, List list) {

		this.engine = kbackupengine;
		this.list = list;

	}

	/**
	 * Applies the contact update, then settles its state under statusLock.
	 */
	@Override
	public void run() {

		this.engine.contactStore.updateContacts(this.list);

		boolean notifyChange = false;

		this.engine.statusLock.lock();

		// While a sync is running, retryLimit is 2, so nothing is notified here; the sync task
		// later sees rescanMode 3 and resets it to 1 itself.
		if (this.engine.retryLimit == 3) {

			this.engine.retryLimit = 1;
			notifyChange = true;

		}

		this.engine.rescanMode = 3;
		this.engine.statusLock.unlock();
		if (notifyChange) {

			this.engine.contactStore.notifyChanged();

		}

	}

}
