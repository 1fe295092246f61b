/*
 * Calls fileScanner.scanCloud(16, true) and stores the result in callLogCount, but only while the
 * engine is not cancelled and forceSync is set; elapsed milliseconds go to setSmsScanTime.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

class KEngineCloudSmsScanTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineCloudSmsScanTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		try {
			if ((!this.engine.cancelled) && (this.engine.forceSync)) {

				long startTime = System.currentTimeMillis();

				this.engine.callLogCount = this.engine.fileScanner.scanCloud(16, true);
				this.engine.calling.setSmsScanTime((int) (System.currentTimeMillis() - startTime));
			}
		}
		catch (Exception exception) {

			KLog.error(KLog.KLogFeature.alone,
					"excetpion in scan cloud sms and mms");

		}

		// Reached when the scan is skipped or throws an Exception, so scan state 2 is marked in
		// those cases too.
		this.engine.markScanState(2, 1);

	}

}
