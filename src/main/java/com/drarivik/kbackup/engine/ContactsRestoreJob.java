package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.backup.ContactsRestorer;

import java.util.concurrent.Callable;

final class ContactsRestoreJob implements Callable {

    final BackupEngine engine;

    ContactsRestoreJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final Object call() throws Exception {
        int i = 1;
        this.engine.fileListLock.lock();
        // sync is told whether state was anything but 2; pendingState 2 keeps ContactPhotoDownloadJob from
        // running pending work.
        boolean needPhotos = this.engine.concurrencyLevel != 2;
        this.engine.taskLimit = 2;
        this.engine.fileListLock.unlock();
        // Runs unlocked, so state can change meanwhile.
        Integer localInteger = this.engine.dataManager.restoreContacts(needPhotos);
        this.engine.fileListLock.lock();
        if (this.engine.concurrencyLevel == 3) {
            this.engine.concurrencyLevel = 1;
        } else {
            i = 0;
        }
        this.engine.taskLimit = 3;
        this.engine.fileListLock.unlock();
        // Pending work runs here only if state went from 2 to 3; otherwise pendingState 3 leaves
        // it to ContactPhotoDownloadJob.
        if ((!needPhotos) && (i != 0))
            this.engine.dataManager.restorePhotos();
        ContactsRestorer.syncPhoneInfo(this.engine.context);
        return localInteger;
    }
}
