package com.drarivik.kbackup.engine;

import android.net.Uri;

/**
 * 删除 thread_id 为 20140321 的会话
 *
 */
final class BackupEngine$40 implements Runnable {

    final BackupEngine this$0;

    BackupEngine$40(BackupEngine backupEngine) {
        this.this$0 = backupEngine;
    }

    @Override
    public final void run() {
        // The thread id is a bound selection argument; any failure of the delete is ignored.
        try {
            this.this$0.context.getContentResolver().delete(Uri.parse("content://mms-sms/conversations")
                    .buildUpon().appendQueryParameter("simple", "true").build(), "thread_id = ?", new String[] {
                "20140321"
            });
        } catch (Exception localException) {
        }
    }
}
