package com.drarivik.kbackup.engine;

import android.os.Handler;
import com.drarivik.kbackup.define.KPictureDef;
import java.io.File;

/**
 * Clears the picture cache (clearFileCache): the regular files directly inside
 * KPictureDef.backupDir, the ones PictureDirs.computeTotalSize counts. Posts 28002 to the
 * caller's handler when done.
 */
final class ClearFileCacheTask implements Runnable {

    final BackupEngineClient client;
    final Handler handler;

    ClearFileCacheTask(BackupEngineClient client, Handler handler) {
        this.client = client;
        this.handler = handler;
    }

    @Override
    public final void run() {
        File dir = new File(KPictureDef.backupDir);
        File[] files = dir.isDirectory() ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        if (this.handler != null) {
            this.handler.sendEmptyMessage(28002);
        }
    }
}
