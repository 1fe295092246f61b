/*
 * Verifies the engine's task queue, then updates user info and refreshes sync state before
 * reporting the verify outcome to the callback, if one is set.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

class KEngineTaskVerifyTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineTaskVerifyTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		int verifyResult = this.engine.taskQueue.verify(false);

		this.engine.updateUserInfoIfNeeded();
		this.engine.refreshSyncState();

		if (this.engine.engineCallback != null) {

			try {

				// Only a verify result of 0 reports true; any other value, such as 1 or -1,
				// reports false.
				this.engine.engineCallback.onCheckResult(verifyResult == 0 ? true : false);

			}
			catch (RemoteException remoteexception) {

				remoteexception.printStackTrace();

			}

		}

	}

}
