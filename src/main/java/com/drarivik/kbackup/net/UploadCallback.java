/*
 * Relays per-file upload events to the backup listener held by MusicSyncManager, finding each
 * Music by path. A code of 11 triggers the metadata request through MusicBackupTransfer, while the
 * manager's resultCode and errorCodes record failures. onAllDone releases the semaphore so a
 * blocked backupList returns.
 */
package com.drarivik.kbackup.net;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.aidl.Music;

import java.util.HashMap;

final class UploadCallback implements
        com.drarivik.kbackup.net.transfer.UploadCallback {
    final MusicSyncManager manager;

    /**
     * <功能简述> 构造函数 <功能详细描述>
     */
    /* package */UploadCallback(final MusicSyncManager musicSyncManager) {
        super();
        this.manager = musicSyncManager;
    }

    @Override
    public final void onAllDone() {
        // Pairs with the second acquire in backupList.
        if (manager.semaphore != null) {
            manager.semaphore.release();
        }
    }

    @Override
    public final void onPathStart(final String path) {
        Music music = manager.musicByPath.get(path);
        // Unknown paths are only logged, so the listener gets no start event for them.
        if (music == null) {
            KLog.error(KLog.KLogFeature.backup,
                    "onSingleBegin music is null" + " path = " + path);
        } else {
            manager.backupListener.onStart(music);
        }
    }

    @Override
    public final void onPathError(final String path, int code,
            final String deviceId, final String bucketName) {

        Music music = manager.musicByPath.get(path);
        if (music == null) {
            KLog.error(KLog.KLogFeature.backup,
                    "onSingleEnd music is null" + " path = " + path
                            + ", code = " + code);
            return;
        }

        // Only code 11 proceeds to registration. The device id and bucket name are stored on the
        // Music first, and backupMusic updates the shared time buffer.
        if (code == 11) {
            music.setTagThree(deviceId);
            music.setTagFour(bucketName);
            new HashMap<>();

            int result = manager.cloudTransfer.backupMusic(music,
                    manager.buffer);

            // A failed registration sets key 10018 to 1 rather than incrementing it, and sets
            // resultCode 2.
            if (result != 0) {
                // 插入错误码
                manager.errorCodes.put("10018", 1);
                manager.resultCode = 2;
                KLog.error(KLog.KLogFeature.backup,
                        "onSingleEnd music is null" + " path = " + path
                                + ", code = " + code);
                manager.backupListener.onFailure(music);
            } else {
                manager.backupListener.onSuccess(music);
            }
        } else {
            // Any other code sets resultCode 8 and reports the file as failed without calling
            // backupMusic.
            manager.resultCode = 8;
            KLog.error(KLog.KLogFeature.backup,
                    "onSingleEnd music is null" + " path = " + path
                            + ", code = " + code);
            manager.backupListener.onFailure(music);
        }
    }

    @Override
    public final void onProgress(final String path, final long total,
            final long uploaded) {
        Music music = manager.musicByPath.get(path);
        if (music != null) {
            // The upload layer passes the total before the uploaded size, while the listener takes
            // the uploaded size first.
            manager.backupListener.onProgress(music, uploaded, total);
        }
    }
}
