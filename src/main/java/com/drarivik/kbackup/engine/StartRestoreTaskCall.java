/*
 * Calls configureTask(false, false) on the task service from whichever thread runs this task, with
 * both arguments fixed, and changes no field of the client.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Starts a new restore round, as startAll(false, false) does (startRestoreTask).
 */
final class StartRestoreTaskCall implements Runnable {

    final BackupEngineClient client;

    StartRestoreTaskCall(BackupEngineClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // An unset service skips the call, and exceptions are printed and swallowed, so the caller
        // never learns of a failure.
        if (this.client.taskService != null) {
            try {
                this.client.taskService.configureTask(false, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
