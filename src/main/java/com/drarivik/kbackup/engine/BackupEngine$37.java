package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.backup.ContactsRestorer;

import java.util.concurrent.Callable;

final class BackupEngine$37 implements Callable {

    final BackupEngine this$0;

    BackupEngine$37(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final Object call() throws Exception {
        int i = 1;
        this.this$0.fileListLock.lock();
        // sync is told whether state was anything but 2; pendingState 2 keeps BackupEngine$27 from
        // running pending work.
        boolean bool1 = this.this$0.concurrencyLevel != 2;
        this.this$0.taskLimit = 2;
        this.this$0.fileListLock.unlock();
        // Runs unlocked, so state can change meanwhile.
        Integer localInteger = this.this$0.dataManager.restoreContacts(bool1);
        this.this$0.fileListLock.lock();
        if (this.this$0.concurrencyLevel == 3) {
            this.this$0.concurrencyLevel = 1;
        } else {
            i = 0;
        }
        this.this$0.taskLimit = 3;
        this.this$0.fileListLock.unlock();
        // Pending work runs here only if state went from 2 to 3; otherwise pendingState 3 leaves
        // it to BackupEngine$27.
        if ((!bool1) && (i != 0))
            this.this$0.dataManager.restorePhotos();
        ContactsRestorer.syncPhoneInfo(this.this$0.context);
        return localInteger;
    }
}
