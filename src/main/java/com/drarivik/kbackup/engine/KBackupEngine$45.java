package com.drarivik.kbackup.engine;

/**
 * Hands a new KBackupEngine$45$1 to the engine's dispatchCallback; run does nothing else.
 */
class KBackupEngine$45 implements Runnable {
    final /* synthetic */ KBackupEngine engine;

    KBackupEngine$45(KBackupEngine this$0) {
        this.engine = this$0;
    }

    @Override
    public void run() {
        this.engine.submitTask3(new KBackupEngine$45$1(this));
    }
}
