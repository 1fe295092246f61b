package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog$KLogFeature;

class KBackupEngine$20 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$20(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Cloud music scan; exceptions are logged and the call below still runs.
	 */
	@Override
	public void run() {

		try {

			if ((!this.engine.isStopped) && (this.engine.isRunning)) {

				long l = System.currentTimeMillis();

				this.engine.musicManager.scan(4194304, true,true);

				// The scan's return value is not kept; the count becomes 0 whenever the scan
				// returns.
				this.engine.cloudMusicCount = 0;
				this.engine.perfDetector.setMusicScanTime(
						(int) (System.currentTimeMillis() - l));

			}

		}
		catch (Exception exception) {

			KLog.error(KLog$KLogFeature.alone,
					"exception in cloud music");

		}

		// Runs whether the scan succeeded, threw or was skipped.
		KBackupEngine.access$5300(this.engine, 14, 1);

	}

}
