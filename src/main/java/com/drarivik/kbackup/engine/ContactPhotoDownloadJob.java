/*
 * Downloads contact photos and then, together with ContactsRestoreJob, decides through fields
 * guarded by fileListLock which of the two runs restorePhotos.
 */
package com.drarivik.kbackup.engine;

import java.util.List;

final class ContactPhotoDownloadJob implements Runnable {

    final BackupEngine engine;
    final List tasks;

    ContactPhotoDownloadJob(BackupEngine backupEngine, List tasks) {
        this.engine = backupEngine;
        this.tasks = tasks;
    }

    @Override
    public final void run() {
        boolean bool = false;
        this.engine.dataManager.downloadPhotos(this.tasks);
        this.engine.fileListLock.lock();
        // taskLimit 3 means ContactsRestoreJob has already finished, so this side restores the
        // photos and sets taskLimit to 1 so that the hand-off is used once.
        if (this.engine.taskLimit == 3) {
            bool = true;
            this.engine.taskLimit = 1;
        }
        // concurrencyLevel 3 tells a ContactsRestoreJob that finishes later that the downloads are
        // done.
        this.engine.concurrencyLevel = 3;
        this.engine.fileListLock.unlock();
        if (bool)
            this.engine.dataManager.restorePhotos();
    }
}
