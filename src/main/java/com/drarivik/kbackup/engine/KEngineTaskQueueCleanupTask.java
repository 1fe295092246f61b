package com.drarivik.kbackup.engine;

class KEngineTaskQueueCleanupTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineTaskQueueCleanupTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	/**
	 * Runnable that calls taskQueue.cleanup on whichever thread runs it.
	 */
	@Override
	public void run() {

		this.engine.taskQueue.cleanup();

	}

}
