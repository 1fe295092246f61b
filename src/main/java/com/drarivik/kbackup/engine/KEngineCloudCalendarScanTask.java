/*
 * Scans appDataStore with flag 65536 and stores the result in bookmarkCount, but only while the
 * engine is not cancelled and forceSync is set; elapsed milliseconds go to setCloudScanTime.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

class KEngineCloudCalendarScanTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineCloudCalendarScanTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		try {

			if ((!this.engine.cancelled) && (this.engine.forceSync)) {

				long startTime = System.currentTimeMillis();

				this.engine.bookmarkCount = this.engine.appDataStore.scan(65536,
						true, true);

				int scanTime = (int) (System.currentTimeMillis() - startTime);

				this.engine.calling.setCloudScanTime(scanTime);

			}

		}
		catch (Exception exception) {

			KLog.error(KLog.KLogFeature.alone,
					"exception in scan cloud calendar");

		}

		// Reached when the scan is skipped or throws an Exception, so scan state 4 is marked in
		// those cases too.
		this.engine.markScanState(4, 1);

	}

}
