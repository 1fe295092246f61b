package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.BmKInfoc.CheckupKeysStat;

import java.util.ArrayList;

final class BackupEngine$46 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$46(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        ArrayList localArrayList = new ArrayList();
        // Source 4 is set before access$6100 fills the list.
        CheckupKeysStat.getInstance().setSource((byte) 4);
        BackupEngine.addCloudTasks(this.this$0, localArrayList);
        // Items are refreshed between building the list and handing it to access$5800.
        this.this$0.drainTasksB();
        BackupEngine.runTaskList(this.this$0, localArrayList);
    }
}
