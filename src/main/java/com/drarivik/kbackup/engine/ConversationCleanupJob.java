/*
 * Deletes the conversation with the fixed thread_id below through the mms-sms conversations
 * provider, with the simple query parameter set.
 */
package com.drarivik.kbackup.engine;

import android.net.Uri;

/**
 * 删除 thread_id 为 20140321 的会话
 *
 */
final class ConversationCleanupJob implements Runnable {

    final BackupEngine engine;

    ConversationCleanupJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        // Any failure, such as a missing provider or permission, is swallowed silently.
        try {
            this.engine.context.getContentResolver().delete(Uri.parse("content://mms-sms/conversations")
                    .buildUpon().appendQueryParameter("simple", "true").build(), "thread_id = ?", new String[] {
                "20140321"
            });
        } catch (Exception localException) {
        }
    }
}
