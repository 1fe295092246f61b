package com.drarivik.kbackup.engine;

class KEngineLocalVideoScanTask implements Runnable {
    final /* synthetic */ KBackupEngine engine;

    KEngineLocalVideoScanTask(KBackupEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        try {
            this.engine.backupTask.onStepState(15, 1);
            this.engine.appHandler.load(33554432, false, true);
            // State 2 is sent only if load returns; markActionState still runs in finally.
            this.engine.backupTask.onStepState(15, 2);
        } catch (Exception e) {
        } finally {
            this.engine.markActionState(15, 1);
        }
    }
}
