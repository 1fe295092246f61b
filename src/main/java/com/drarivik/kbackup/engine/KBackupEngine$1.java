package com.drarivik.kbackup.engine;

/**
 * Runnable that calls access$4300 on the engine with arguments 2, 0, false.
 */
class KBackupEngine$1 implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KBackupEngine$1(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		this.engine.runBackup(2, 0, false);

	}

}
