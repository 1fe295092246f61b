/*
 * TimerTask that logs each run and calls runLocalScan only when forceSync is true; catching the
 * exception keeps it from ending the Timer's thread.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

import java.util.TimerTask;

class KEngineDelayedScanTask extends TimerTask {

	final /* synthetic */ KBackupEngine engine;

	KEngineDelayedScanTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		KLog.info(KLog.KLogFeature.alone,
				"==========run delay scan task===========");

		if (this.engine.forceSync) {

			try {

				this.engine.runLocalScan();

			}
			catch (Exception exception) {

			}

		}

	}

}
