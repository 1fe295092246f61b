package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.net.listener.ProgressListener;

final class BackupEngine$47 implements Runnable {

    final BackupEngine this$0;
    final long val$size;

    BackupEngine$47(BackupEngine backupEngine, long paramLong) {
        this.this$0 = backupEngine;
        this.val$size = paramLong;
    }

    @Override
    public final void run() {
        // cloudProgress is null-checked at every use; without it the download still runs.
        if (this.this$0.taskQueue != null)
            this.this$0.taskQueue.onDownloadSourcePictureBegin(this.val$size);
        int i = this.this$0.appBackup2.fetchPictureFile(this.val$size, new ProgressListener() {

            // Stays 0 until onComplete arrives, so early progress reports an average of 0.
            private long avgSize = 0L;

            @Override
            public final void onProgress(long paramAnonymousLong) {
                if (BackupEngine$47.this.this$0.taskQueue != null)
                    BackupEngine$47.this.this$0.taskQueue.onDownloadSourcePictureProgress(val$size, this.avgSize, paramAnonymousLong);
            }

            @Override
            public final void onComplete(long paramAnonymousLong) {
                // For example, onComplete(0) or onSize(-5) gives 4096, while onSize(8192) keeps 8192.
                this.avgSize = paramAnonymousLong;
                // 未知时按 4096 计算
                this.avgSize = this.avgSize <= 0L ? 4096L : this.avgSize;
            }
        });
        // onFinish gets the requested size and the download's return value.
        if (this.this$0.taskQueue != null)
            this.this$0.taskQueue.onDownloadSourcePictureEnd(this.val$size, i);
    }
}
