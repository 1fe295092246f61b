package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog$KLogFeature;

class KBackupEngine$21 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$21(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Cloud video scan, bracketed by state 15 going from 1 to 2.
	 */
	@Override
	public void run() {

		try {

			if ((!this.engine.isStopped) && (this.engine.isRunning)) {

				this.engine.stateTracker.setState(15, 1);

				this.engine.videoManager.scan(67108864,
						true, true);

				// If the scan throws, this line is skipped and state 15 stays at 1.
				this.engine.stateTracker.setState(15, 2);

			}

		}
		catch (Exception exception) {

			KLog.error(KLog$KLogFeature.alone, "exception in cloud video");

		}

		KBackupEngine.access$5300(this.engine, 15, 1);

	}

}
