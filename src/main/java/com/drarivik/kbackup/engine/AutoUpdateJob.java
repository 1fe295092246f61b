/*
 * Runs an automatic update pass on the engine. It always syncs first, then acts only while
 * isFirstScan is set. It builds a task list, drains the engine's queued tasks, runs the list, and
 * finally asks the remote callback to stop.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

import com.drarivik.common.utils.Log.KLog;

import java.util.ArrayList;

/**
 * 自动更新
 *
 */
final class AutoUpdateJob implements Runnable {

    final BackupEngine engine;

    AutoUpdateJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        this.engine.performSync();
        if (this.engine.isFirstScan) {
            KLog.info(KLog.KLogFeature.alone, "==============auto update start!=================");
            ArrayList localArrayList = new ArrayList();
            // The list filled here is handed to runTaskList, with refreshItems run in between.
            BackupEngine.postTaskList(this.engine, localArrayList);
            this.engine.drainTasksB();
            BackupEngine.runTaskList(this.engine, localArrayList);
            KLog.info(KLog.KLogFeature.alone, "================auto update completed!==============");
            // isFirstScan is read again here, so if it was cleared while the tasks ran, the remote
            // callback is not told to stop.
            if ((this.engine.remoteCallback != null) && (this.engine.isFirstScan))
                try {
                    this.engine.remoteCallback.stop();
                } catch (RemoteException localRemoteException) {
                    // A failed remote stop call is only printed, and run returns normally.
                    localRemoteException.printStackTrace();
                }
        }
    }
}
