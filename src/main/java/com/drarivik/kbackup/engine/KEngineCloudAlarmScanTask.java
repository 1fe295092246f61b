/*
 * Scans through docScanner with flag 8192 and stores the result in appStep, but only while the
 * engine is not cancelled and forceSync is set; elapsed milliseconds go to setCloudScanTime.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

class KEngineCloudAlarmScanTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineCloudAlarmScanTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		try {

			if ((!this.engine.cancelled) && (this.engine.forceSync)) {

				long startTime = System.currentTimeMillis();

				this.engine.appStep = this.engine.docScanner
						.scan(8192, true, true);

				int scanTime = (int) (System.currentTimeMillis() - startTime);

				this.engine.calling.setCloudScanTime(scanTime);

			}

		}
		catch (Exception exception) {

			KLog.error(KLog.KLogFeature.alone,
					"exception in scan cloud alarm");

		}

		// Reached when the scan is skipped or throws an Exception, so scan state 9 is marked in
		// those cases too.
		this.engine.markScanState(9, 1);

	}

}
