package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog$KLogFeature;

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

			if ((!this.engine.isStopped) && (this.engine.isRunning)) {

				long l = System.currentTimeMillis();

				this.engine.cloudAlarmCount = this.engine.alarmManager
						.scan(8192, true, true);

				// Elapsed milliseconds are cast to int; the calendar, bookmark and dictionary
				// scans use the same setter.
				int i = (int) (System.currentTimeMillis() - l);

				this.engine.perfDetector.setCloudScanTime(i);

			}

		}
		catch (Exception exception) {

			KLog.error(KLog$KLogFeature.alone,
					"exception in scan cloud alarm");

		}

		// Runs whether the scan succeeded, threw or was skipped.
		KBackupEngine.access$5300(this.engine, 9, 1);

	}

}
