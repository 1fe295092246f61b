package com.drarivik.kbackup.engine;

class KBackupEngine$48 implements Runnable {
    final /* synthetic */ long id;
    final /* synthetic */ KBackupEngine engine;

    KBackupEngine$48(KBackupEngine this$0, long j) {
        this.engine = this$0;
        this.id = j;
    }

    @Override
    public void run() {
        // Only cancels the transfer for this id; no callback is sent.
        this.engine.appScanner.cancelTransfer(this.id);
    }
}
