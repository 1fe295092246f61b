package com.drarivik.kbackup.engine;

/**
 * Hands a new KEngineResumeTask to the engine's submitTask3; run does nothing else.
 */
class KEngineResumeSubmitTask implements Runnable {
    final /* synthetic */ KBackupEngine engine;

    KEngineResumeSubmitTask(KBackupEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        this.engine.submitTask3(new KEngineResumeTask(this));
    }
}
