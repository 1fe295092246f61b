package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.BmKInfoc.StatusReporter;

import java.util.ArrayList;

class KEngineFullSyncTask implements Runnable {
    final /* synthetic */ KBackupEngine engine;

    KEngineFullSyncTask(KBackupEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        ArrayList items = new ArrayList();
        // The report source is set before any item is collected.
        StatusReporter.getInstance().setSource((byte) 4);
        this.engine.runFullSync(items);
        // Items are collected before awaitScanTasks runs and processed only after it, on the
        // same list.
        this.engine.awaitScanTasks();
        this.engine.submitScanTasks(items);
    }
}
