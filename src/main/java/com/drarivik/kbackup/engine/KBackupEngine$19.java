package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog$KLogFeature;

class KBackupEngine$19 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$19(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Cloud picture scan; exceptions are logged, and cloudPictureCount keeps its old value on
	 * failure.
	 */
	@Override
	public void run() {

		try {

			if ((!this.engine.isStopped) && (this.engine.isRunning)) {

				long l = System.currentTimeMillis();

				this.engine.cloudPictureCount = this.engine.pictureManager
						.scan(128, true,true);
				// The picture scan has its own timing setter instead of setCloudScanTime.
				this.engine.perfDetector.setPictureScanTime(
						(int) (System.currentTimeMillis() - l));

			}

		}
		catch (Exception exception) {

			KLog.error(KLog$KLogFeature.alone,
					"exception in scan cloud picture");

		}

		// Runs whether the scan succeeded, threw or was skipped.
		KBackupEngine.access$5300(this.engine, 12, 1);

	}

}
