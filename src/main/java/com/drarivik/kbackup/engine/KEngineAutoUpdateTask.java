/*
 * Runs an automatic update pass. prepareAutoUpdate runs on every pass, and only if forceSync is
 * true afterwards does the task collect scan tasks, wait, submit them and report completion to the
 * engine callback.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

import com.drarivik.common.utils.Log.KLog;

import java.util.ArrayList;

class KEngineAutoUpdateTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineAutoUpdateTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		this.engine.prepareAutoUpdate();
		if (this.engine.forceSync) {

			KLog.info(KLog.KLogFeature.alone,
					"==============auto update start!=================");

			ArrayList arraylist = new ArrayList();

			// The same list filled here is handed to submitScanTasks after awaitScanTasks returns,
			// so these three calls must keep this order.
			this.engine.prepareScanTasks(arraylist);
			this.engine.awaitScanTasks();
			this.engine.submitScanTasks(arraylist);
			KLog.info(KLog.KLogFeature.alone,
					"================auto update completed!==============");

			// forceSync is checked again because it can change during the scan; RemoteException is
			// only printed.
			if ((this.engine.engineCallback != null) && (this.engine.forceSync)) {

				try {

					this.engine.engineCallback.onAutoUpdateCompleted();

				}
				catch (RemoteException remoteexception) {

					remoteexception.printStackTrace();

				}

			}

		}

	}

}
