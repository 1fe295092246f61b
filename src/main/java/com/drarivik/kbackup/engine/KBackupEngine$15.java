package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

class KBackupEngine$15 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$15(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Cloud calendar scan; exceptions are logged, and cloudCalendarCount keeps its old value on
	 * failure.
	 */
	@Override
	public void run() {

		try {

			if ((!this.engine.cancelled) && (this.engine.forceSync)) {

				long l = System.currentTimeMillis();

				this.engine.bookmarkCount = this.engine.appDataStore.scan(65536,
						true, true);

				// Elapsed milliseconds are cast to int; the alarm, bookmark and dictionary scans
				// use the same setter.
				int i = (int) (System.currentTimeMillis() - l);

				this.engine.calling.setCloudScanTime(i);

			}

		}
		catch (Exception exception) {

			KLog.error(KLog.KLogFeature.alone,
					"exception in scan cloud calendar");

		}

		// Runs whether the scan succeeded, threw or was skipped.
		this.engine.markScanState(4, 1);

	}

}
