/*
 * Scans audioScanner with flag 512 and stores the result in photoCount, but only while the engine
 * is not cancelled and forceSync is set; elapsed milliseconds go to setCloudScanTime.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

class KEngineCloudDictionaryScanTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineCloudDictionaryScanTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		try {

			if ((!this.engine.cancelled) && (this.engine.forceSync)) {

				long startTime = System.currentTimeMillis();

				this.engine.photoCount = this.engine.audioScanner
						.scan(512, true, true);

				int scanTime = (int) (System.currentTimeMillis() - startTime);

				this.engine.calling.setCloudScanTime(scanTime);

			}

		}
		catch (Exception exception) {

			KLog.error(KLog.KLogFeature.alone,
					"exception in scan cloud dictionary");

		}

		// Reached when the scan is skipped or throws an Exception, so scan state 7 is marked in
		// those cases too.
		this.engine.markScanState(7, 1);

	}

}
