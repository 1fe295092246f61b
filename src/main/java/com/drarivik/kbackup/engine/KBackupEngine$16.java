package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

class KBackupEngine$16 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$16(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Cloud alarm scan; exceptions are logged, and cloudAlarmCount keeps its old value on failure.
	 */
	@Override
	public void run() {

		try {

			if ((!this.engine.cancelled) && (this.engine.forceSync)) {

				long l = System.currentTimeMillis();

				this.engine.appStep = this.engine.docScanner
						.scan(8192, true, true);

				// Elapsed milliseconds are cast to int; the calendar, bookmark and dictionary
				// scans use the same setter.
				int i = (int) (System.currentTimeMillis() - l);

				this.engine.calling.setCloudScanTime(i);

			}

		}
		catch (Exception exception) {

			KLog.error(KLog.KLogFeature.alone,
					"exception in scan cloud alarm");

		}

		// Runs whether the scan succeeded, threw or was skipped.
		this.engine.markScanState(9, 1);

	}

}
