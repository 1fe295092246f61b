package com.drarivik.kbackup.engine;

/**
 * Runnable that calls runBackup on the engine with arguments 2, 0, false.
 */
class KEngineAutoBackupRunTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineAutoBackupRunTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		this.engine.runBackup(2, 0, false);

	}

}
