/*
 * Calls calendarStore.scanCloud(32, true) and stores the result in smsCount, but only while the
 * engine is not cancelled and forceSync is set; elapsed milliseconds go to setCallLogScanTime.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

class KEngineCloudCallLogScanTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineCloudCallLogScanTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		try {
			if ((!this.engine.cancelled) && (this.engine.forceSync)) {

				long startTime = System.currentTimeMillis();

				this.engine.smsCount = this.engine.calendarStore.scanCloud(32, true);
				this.engine.calling.setCallLogScanTime((int) (System.currentTimeMillis() - startTime));
			}
		}
		catch (Exception exception) {

			KLog.error(KLog.KLogFeature.alone,
					"exception in scan cloud calllog");

		}

		// Reached when the scan is skipped or throws an Exception, so scan state 3 is marked in
		// those cases too.
		this.engine.markScanState(3, 1);

	}

}
