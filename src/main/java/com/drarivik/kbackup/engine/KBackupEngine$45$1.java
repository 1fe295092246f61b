package com.drarivik.kbackup.engine;

class KBackupEngine$45$1 implements Runnable {

	final /* synthetic */ KBackupEngine$45 outer;

	KBackupEngine$45$1(KBackupEngine$45 kbackupengine) {

		this.outer = kbackupengine;

	}

	/**
	 * Order matters: resetState runs before taskManager.resume.
	 */
	@Override
	public void run() {

		this.outer.engine.resetBackupState();
		this.outer.engine.taskQueue.resume();

	}

}
