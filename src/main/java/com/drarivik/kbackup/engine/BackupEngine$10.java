package com.drarivik.kbackup.engine;

import android.os.RemoteException;

import com.drarivik.common.utils.Log.KLog;

import java.util.ArrayList;

/**
 * 自动更新
 *
 */
final class BackupEngine$10 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$10(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        // Preparation runs even when the engine is not running; only the update below depends on
        // running.
        this.this$0.performSync();
        if (this.this$0.isFirstScan) {
            KLog.info(KLog.KLogFeature.alone, "==============auto update start!=================");
            ArrayList localArrayList = new ArrayList();
            // The list filled here is handed to access$5800, with refreshItems run in between.
            BackupEngine.postTaskList(this.this$0, localArrayList);
            this.this$0.drainTasksB();
            BackupEngine.runTaskList(this.this$0, localArrayList);
            KLog.info(KLog.KLogFeature.alone, "================auto update completed!==============");
            // running is checked again because it can change during the update; otherwise no
            // callback fires.
            if ((this.this$0.remoteCallback != null) && (this.this$0.isFirstScan))
                try {
                    this.this$0.remoteCallback.stop();
                } catch (RemoteException localRemoteException) {
                    // A failed remote callback is only printed, and the task still ends normally.
                    localRemoteException.printStackTrace();
                }
        }
    }
}
