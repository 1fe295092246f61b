/*
 * Hands a captured boolean to the task service's setPaused on whichever thread runs this task, and
 * nothing is reported back to the caller.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Resumes the unfinished tasks of the task list (resumeTask).
 */
final class ResumeTaskCall implements Runnable {

    final BackupEngineClient client;
    final boolean flag;

    ResumeTaskCall(BackupEngineClient client, boolean flag) {
        this.client = client;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // With no task service set the run does nothing; a thrown exception is printed and
        // swallowed.
        if (this.client.taskService != null) {
            try {
                this.client.taskService.setPaused(this.flag);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
