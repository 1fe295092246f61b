/*
 * Scans bookmarkStore with flag 2048 and stores the result in appCount, but only while the engine
 * is not cancelled and forceSync is set; elapsed milliseconds go to setCloudScanTime.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

class KEngineCloudBookmarkScanTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineCloudBookmarkScanTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		try {

			if ((!this.engine.cancelled) && (this.engine.forceSync)) {

				long startTime = System.currentTimeMillis();

				this.engine.appCount = this.engine.bookmarkStore.scan(2048, true, true);

				int scanTime = (int) (System.currentTimeMillis() - startTime);

				this.engine.calling.setCloudScanTime(scanTime);

			}

		}
		catch (Exception exception) {

			KLog.error(KLog.KLogFeature.alone,
					"exception in scan cloud bookmark");

		}

		// Reached when the scan is skipped or throws an Exception, so scan state 10 is marked in
		// those cases too.
		this.engine.markScanState(10, 1);

	}

}
