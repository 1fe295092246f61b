package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.BmKInfoc.StatusReporter;

import java.util.ArrayList;

class KBackupEngine$46 implements Runnable {
    final /* synthetic */ KBackupEngine engine;

    KBackupEngine$46(KBackupEngine this$0) {
        this.engine = this$0;
    }

    @Override
    public void run() {
        ArrayList items = new ArrayList();
        // The report source is set before any item is collected.
        StatusReporter.getInstance().setSource((byte) 4);
        this.engine.runFullSync(items);
        // Items are collected before prepareProcessing runs and processed only after it, on the
        // same list.
        this.engine.awaitScanTasks();
        this.engine.submitScanTasks(items);
    }
}
