/*
 * Runnable that cancels the transfer with the given id on the engine's appScanner, on whatever
 * thread runs it.
 */
package com.drarivik.kbackup.engine;

class KEngineTransferCancelTask implements Runnable {
    final /* synthetic */ long id;
    final /* synthetic */ KBackupEngine engine;

    KEngineTransferCancelTask(KBackupEngine engine, long id) {
        this.engine = engine;
        this.id = id;
    }

    @Override
    public void run() {
        this.engine.appScanner.cancelTransfer(this.id);
    }
}
