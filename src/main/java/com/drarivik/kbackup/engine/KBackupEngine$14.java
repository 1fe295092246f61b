package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog$KLogFeature;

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
			if ((!this.engine.isStopped) && (this.engine.isRunning)) {

				long l = System.currentTimeMillis();

				this.engine.cloudCallLogCount = this.engine.callLogManager.scanCloud(32, true);
				this.engine.perfDetector.setCallLogScanTime((int) (System.currentTimeMillis() - l));
			}
		}
		catch (Exception exception) {

			KLog.error(KLog$KLogFeature.alone,
					"exception in scan cloud calllog");

		}

		// Runs whether the scan succeeded, threw or was skipped.
		KBackupEngine.access$5300(this.engine, 3, 1);

	}

}
