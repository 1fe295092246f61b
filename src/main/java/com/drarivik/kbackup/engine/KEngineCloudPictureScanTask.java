/*
 * Scans appScanner with flag 128 and stores the result in docStep, but only while the engine is
 * not cancelled and forceSync is set; elapsed milliseconds go to setPictureScanTime.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

class KEngineCloudPictureScanTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineCloudPictureScanTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		try {

			if ((!this.engine.cancelled) && (this.engine.forceSync)) {

				long startTime = System.currentTimeMillis();

				this.engine.docStep = this.engine.appScanner
						.scan(128, true,true);
				this.engine.calling.setPictureScanTime(
						(int) (System.currentTimeMillis() - startTime));

			}

		}
		catch (Exception exception) {

			KLog.error(KLog.KLogFeature.alone,
					"exception in scan cloud picture");

		}

		// Reached when the scan is skipped or throws an Exception, so scan state 12 is marked in
		// those cases too.
		this.engine.markScanState(12, 1);

	}

}
