package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog$KLogFeature;

class KBackupEngine$13 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$13(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Cloud SMS/MMS scan; failures are logged and the count keeps its old value.
	 */
	@Override
	public void run() {

		try {
			if ((!this.engine.isStopped) && (this.engine.isRunning)) {

				long l = System.currentTimeMillis();

				this.engine.cloudSmsCount = this.engine.smsManager.scanCloud(16, true);
				this.engine.perfDetector.setSmsScanTime((int) (System.currentTimeMillis() - l));
			}
		}
		catch (Exception exception) {

			KLog.error(KLog$KLogFeature.alone,
					"excetpion in scan cloud sms and mms");

		}

		// Runs whether the scan succeeded, threw or was skipped.
		KBackupEngine.access$5300(this.engine, 2, 1);

	}

}
