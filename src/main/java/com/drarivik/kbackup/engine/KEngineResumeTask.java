/*
 * Clears the engine's backup state and then resumes its task queue, reaching the engine through
 * the KEngineResumeSubmitTask that created it.
 */
package com.drarivik.kbackup.engine;

class KEngineResumeTask implements Runnable {

	final /* synthetic */ KEngineResumeSubmitTask outer;

	KEngineResumeTask(KEngineResumeSubmitTask outer) {

		this.outer = outer;

	}

	/**
	 * Order matters: resetBackupState runs before taskQueue.resume.
	 */
	@Override
	public void run() {

		this.outer.engine.resetBackupState();
		this.outer.engine.taskQueue.resume();

	}

}
