package com.drarivik.kbackup.engine;

class KBackupEngine$8 implements Runnable {
    final /* synthetic */ KBackupEngine engine;

    KBackupEngine$8(KBackupEngine this$0) {
        this.engine = this$0;
    }

    @Override
    public void run() {
        try {
            this.engine.backupTask.onStepState(15, 1);
            this.engine.appHandler.load(33554432, false, true);
            // State 2 is sent only if load returns; finishStep still runs in finally.
            this.engine.backupTask.onStepState(15, 2);
        } catch (Exception e) {
        } finally {
            this.engine.markActionState(15, 1);
        }
    }
}
