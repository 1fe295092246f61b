/*
 * Relays per-file download events to the restore listener held by MusicSyncManager, finding each
 * Music by save path in the manager's shared musicByPath map. When the whole batch ends, it
 * releases the manager's semaphore so a blocked restoreList call can return.
 */
package com.drarivik.kbackup.net;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.net.transfer.DownloadListener2;

final class DownloadCallback implements
        DownloadListener2 {
    final MusicSyncManager manager;

    /**
     * <功能简述> 构造函数
     * <功能详细描述>
     */
    /* package */DownloadCallback(final MusicSyncManager musicSyncManager) {
        super();
        this.manager = musicSyncManager;
    }

    @Override
    public final void onPathEnd(String path, int status) {
        // A null path is handled like an unknown path: it is logged and otherwise ignored.
        Music music = path == null ? null : manager.musicByPath.get(path);
        if (music == null) {
            KLog.error(KLog.KLogFeature.backup,
                    "onSingleEnd music = null" + " path= " + path
                            + ", errorCode = " + status);
            return;
        }

        // Only statuses 11 and 19 count as success. Any other status reports a failure and sets
        // result code 16, which restoreList returns.
        if (11 != status && 19 != status) {
            KLog.error(KLog.KLogFeature.backup,
                    "onSingleEnd onMiss" + " path= " + path + ", errorCode = "
                            + status);
            manager.restoreListener.onFailure(music);
            manager.resultCode = 16;
        } else {
            manager.restoreListener.onSuccess(music);
        }
    }

    @Override
    public final void onPathProgress(String filePath, final long totalSize,
            final long hasDowldSize) {
        Music music = manager.musicByPath.get(filePath);
        if (null != music) {
            // The transfer layer passes the total before the downloaded size, while the listener
            // takes the downloaded size first.
            manager.restoreListener.onProgress(music, hasDowldSize, totalSize);
        }
    }

    @Override
    public final void onAllEnd() {
        // Pairs with the second acquire in restoreList; without this release that call stays
        // blocked.
        if (manager.semaphore != null) {
            manager.semaphore.release();
        }
    }

}
