/*
 * Scans appHandler with flag 67108864 when the engine is not cancelled and forceSync is set,
 * bracketing the scan with backupTask states 15/1 and 15/2, then marks scan state 15.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

class KEngineCloudVideoScanTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineCloudVideoScanTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		try {

			if ((!this.engine.cancelled) && (this.engine.forceSync)) {

				this.engine.backupTask.setState(15, 1);

				this.engine.appHandler.scan(67108864,
						true, true);

				// If the scan throws, this step is skipped and backupTask stays at 15/1, while
				// markScanState below still runs.
				this.engine.backupTask.setState(15, 2);

			}

		}
		catch (Exception exception) {

			KLog.error(KLog.KLogFeature.alone, "exception in cloud video");

		}

		this.engine.markScanState(15, 1);

	}

}
