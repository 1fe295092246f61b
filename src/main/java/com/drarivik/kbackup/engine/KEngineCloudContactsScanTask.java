/*
 * Scans contactStore with flag 8 into contactCount when the engine is not cancelled and forceSync
 * is set, records elapsed milliseconds, then posts message 7 to the engine handler.
 */
package com.drarivik.kbackup.engine;

import android.os.Message;

import com.drarivik.common.utils.Log.KLog;

class KEngineCloudContactsScanTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineCloudContactsScanTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		try {

			if ((!this.engine.cancelled) && (this.engine.forceSync)) {

				long startTime = System.currentTimeMillis();

				this.engine.contactCount = this.engine.contactStore.scan(8, true, true);
				this.engine.calling.setContactsScanTime((int) (System.currentTimeMillis() - startTime));
				// Sent only after a scan that did not throw; a skipped or failed scan posts
				// nothing, yet scan state 1 is still marked below.
				Message message = this.engine.handler.obtainMessage(7);

				this.engine.handler.sendMessage(message);

			}

		}
		catch (Exception exception) {

			KLog.error(KLog.KLogFeature.alone,
					"excetpion in scan cloud contacts");

		}

		this.engine.markScanState(1, 1);

	}

}
