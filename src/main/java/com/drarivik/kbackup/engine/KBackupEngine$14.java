package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

class KBackupEngine$14 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$14(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Cloud call log scan; failures are logged and the count keeps its old value.
	 */
	@Override
	public void run() {

		try {
			if ((!this.engine.cancelled) && (this.engine.forceSync)) {

				long l = System.currentTimeMillis();

				this.engine.smsCount = this.engine.calendarStore.scanCloud(32, true);
				this.engine.calling.setCallLogScanTime((int) (System.currentTimeMillis() - l));
			}
		}
		catch (Exception exception) {

			KLog.error(KLog.KLogFeature.alone,
					"exception in scan cloud calllog");

		}

		// Runs whether the scan succeeded, threw or was skipped.
		this.engine.markScanState(3, 1);

	}

}
