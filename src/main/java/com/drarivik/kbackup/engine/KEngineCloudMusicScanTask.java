/*
 * Scans appBackup with flag 4194304 and discards its return value. After a scan that does not
 * throw, it resets otherStep to 0 and records elapsed milliseconds through setMusicScanTime.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

class KEngineCloudMusicScanTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineCloudMusicScanTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		try {

			if ((!this.engine.cancelled) && (this.engine.forceSync)) {

				long startTime = System.currentTimeMillis();

				this.engine.appBackup.scan(4194304, true,true);

				this.engine.otherStep = 0;
				this.engine.calling.setMusicScanTime(
						(int) (System.currentTimeMillis() - startTime));

			}

		}
		catch (Exception exception) {

			KLog.error(KLog.KLogFeature.alone,
					"exception in cloud music");

		}

		// Reached when the scan is skipped or throws an Exception, so scan state 14 is marked in
		// those cases too.
		this.engine.markScanState(14, 1);

	}

}
