package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.BmKInfoc.CheckupKeysStat;

import java.util.ArrayList;

final class UidLoginCloudScanJob implements Runnable {

    final BackupEngine engine;

    UidLoginCloudScanJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        ArrayList localArrayList = new ArrayList();
        // Source 4 is set before addCloudTasks fills the list.
        CheckupKeysStat.getInstance().setSource((byte) 4);
        BackupEngine.addCloudTasks(this.engine, localArrayList);
        // Items are refreshed between building the list and handing it to runTaskList.
        this.engine.drainTasksB();
        BackupEngine.runTaskList(this.engine, localArrayList);
    }
}
