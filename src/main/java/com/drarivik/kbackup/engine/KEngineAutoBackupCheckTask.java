/*
 * Starts an automatic backup on the engine only when canAutoBackup returns true, and records scan
 * source 2 with the reporter just before starting it.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.BmKInfoc.ScanSourceReporter;

class KEngineAutoBackupCheckTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineAutoBackupCheckTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		if (this.engine.canAutoBackup()) {

			ScanSourceReporter.getInstance()
					.setSource((byte) 2);
			this.engine.startAutoBackup();

		}

	}

}
