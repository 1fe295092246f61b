package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.net.listener.ProgressListener;

final class SourcePictureDownloadJob implements Runnable {

    final BackupEngine engine;
    final long pictureId;

    SourcePictureDownloadJob(BackupEngine backupEngine, long pictureId) {
        this.engine = backupEngine;
        this.pictureId = pictureId;
    }

    @Override
    public final void run() {
        // cloudProgress is null-checked at every use; without it the download still runs.
        if (this.engine.taskQueue != null)
            this.engine.taskQueue.onDownloadSourcePictureBegin(this.pictureId);
        int i = this.engine.appBackup2.fetchPictureFile(this.pictureId, new ProgressListener() {

            // Stays 0 until onComplete arrives, so early progress reports an average of 0.
            private long avgSize = 0L;

            @Override
            public final void onProgress(long paramAnonymousLong) {
                if (SourcePictureDownloadJob.this.engine.taskQueue != null)
                    SourcePictureDownloadJob.this.engine.taskQueue.onDownloadSourcePictureProgress(pictureId, this.avgSize, paramAnonymousLong);
            }

            @Override
            public final void onComplete(long paramAnonymousLong) {
                // For example, onComplete(0) or onSize(-5) gives 4096, while onSize(8192) keeps 8192.
                this.avgSize = paramAnonymousLong;
                // 未知时按 4096 计算
                this.avgSize = this.avgSize <= 0L ? 4096L : this.avgSize;
            }
        });
        // onFinish gets the requested picture id and the download's return value.
        if (this.engine.taskQueue != null)
            this.engine.taskQueue.onDownloadSourcePictureEnd(this.pictureId, i);
    }
}
