/*
 * Coordinates batch music transfers: backupList hands file paths to an upload manager, restoreList
 * hands them to a download manager, and backupBatch sends delete requests in groups through
 * MusicBackupTransfer. The package-visible fields are shared with UploadCallback and
 * DownloadCallback, which look up Music by path, report to the stored listener and overwrite
 * resultCode. The blocking methods wait on the semaphore until a callback's all-done event, pause,
 * or a failed start releases it. Each batch replaces the shared map, listener and semaphore, so
 * one instance runs one batch at a time.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.net.transfer.DownloadInfo;
import com.drarivik.kbackup.net.transfer.DownloadListener2;
import com.drarivik.kbackup.net.transfer.DownloadManager2;
import com.drarivik.kbackup.net.transfer.UploadManager;
import com.drarivik.kbackup.utils.ValidityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public final class MusicSyncManager {
    /**
     * Set by pause and cleared by resume; while it is set, backupChunk returns -1 without sending
     * a request.
     */
    private boolean stopped = false;
    /* package */MusicBackupTransfer cloudTransfer = null;
    private TransferTracker tracker = null;
    private Context context = null;
    /* package */Map<String, Integer> errorCodes = new ConcurrentHashMap<String, Integer>();
    /* package */Map<String, Music> musicByPath = new ConcurrentHashMap<String, Music>();
    /* package */StringBuffer buffer = null;
    /* package */MusicTransferListener backupListener = null;
    /* package */MusicTransferListener restoreListener = null;

    /* package */int resultCode = 0;

    private UploadManager backupClient = null;
    private DownloadManager2 restoreClient = null;
    private DownloadListener2 downloadCallback = new DownloadCallback(this);
    /* package */Semaphore semaphore = null;
    private com.drarivik.kbackup.net.transfer.UploadCallback uploadCallback = new UploadCallback(
            this);

    public MusicSyncManager(final Context context) {
        this.context = context;
        cloudTransfer = new MusicBackupTransfer(context);
        tracker = new TransferTracker();
        semaphore = new Semaphore(1);
    }

    /**
     * 恢复之前暂停的任务
     * @return 操作结果码
     */
    public final int resume() {
        // Clears the stop flags here, in the transfer and in any existing upload or download
        // manager. It does not restart a batch and always returns 0.
        stopped = false;
        cloudTransfer.resumeTransfer();
        if (backupClient != null) {
            backupClient.resume();
        }
        if (restoreClient != null) {
            restoreClient.resume();
        }
        return 0;
    }

    /**
     * 暂停正在运行的任务
     * @return 操作结果码
     */
    public final int pause() {
        // Besides cancelling, this releases the semaphore so a thread blocked in backupList or
        // restoreList returns with the current resultCode.
        stopped = true;
        cloudTransfer.cancelTransfer();
        if (backupClient != null) {
            backupClient.cancel();
        }
        if (restoreClient != null) {
            restoreClient.stop();
        }
        if (semaphore != null) {
            semaphore.release();
        }
        return 0;
    }

    /**
     * 批量备份,此方法会阻塞，所以应该放后台线程
     * @param backups 音乐列表
     * @param ct 时间标示
     * @param map 存储各种情况的计数
     * @param backupListener 回调接口
     * @return 备份结果状态码
     * @throws InterruptedException 线程中断异常
     */
    public final int backupList(List<Music> backups, StringBuffer ct, Map<String, Integer> map,
            MusicTransferListener backupListener) throws InterruptedException {
        // Callbacks overwrite resultCode: 2 or 8 during backup, 16 during restore; an upload call
        // that throws also sets 8. 0 means no failure was reported.
        resultCode = 0;
        this.buffer = ct;
        this.backupListener = backupListener;
        // Each call creates a new upload manager; its error counts are read after the wait.
        backupClient = new UploadManager(context);

        Map<String, String> mapList = new HashMap<String, String>();
        musicByPath.clear();
        // Paths key both the upload request and the callback lookup; a duplicate path keeps the
        // last Music.
        for (Music data : backups) {
            mapList.put(data.getPath2(), data.getMd5());
            musicByPath.put(data.getPath2(), data);
        }
        // The fresh semaphore's only permit is taken here, so the second acquire blocks until
        // onAllDone, pause or the catch below releases it.
        semaphore = new Semaphore(1);
        semaphore.acquire();
        try {
            backupClient.upload(mapList, uploadCallback, false);
        } catch (Exception e) {
            KLog.error(KLog.KLogFeature.backup, "backupList uploadMusic e = " + e.getMessage());
            resultCode = 8;
            semaphore.release();
        }
        semaphore.acquire();
        // Returns the permit taken by the second acquire.
        semaphore.release();
        // errorCodes is not cleared, so counts from earlier calls, including the 10018 entry set
        // by UploadCallback, carry into map.
        errorCodes.putAll(backupClient.getErrorCounts());
        map.putAll(errorCodes);
        return resultCode;
    }

    /**
     * 批量删除,每20个一组
     * @param datas 音乐对象数据
     * @param successes 成功删除的数据
     * @param fails 删除失败的数据
     * @param ct 时间标记
     * @return 操作结果状态码
     */
    public final int backupBatch(List<Music> datas,
            List<Music> successes, List<Music> fails, StringBuffer ct) {
        // Each chunk is sent as a delete request. A group is flushed when a 21st item arrives, so
        // 45 items go out as 20, 20 and 5. The result is the last non-zero chunk code, or 0 if
        // every chunk returned 0.
        List<Music> piece = new ArrayList<Music>();
        int size = 0;
        int result = 0;
        for (Music mData : datas) {
            if (size == 20) {
                int code = backupChunk(piece, successes, fails, ct);
                if (code != 0) {
                    result = code;
                }
                piece.clear();
                size = 0;
            }
            piece.add(mData);
            size++;
        }
        if (piece.size() > 0) {
            int code = backupChunk(piece, successes, fails, ct);
            if (code != 0) {
                result = code;
            }
        }
        return result;
    }

    private int backupChunk(List<Music> piece,
            List<Music> successes, List<Music> fails, StringBuffer ct) {
        int code = 0;
        // Returns -1 when paused and -3 without network; neither case touches successes or fails.
        if (!stopped) {// 未中断同步过程
            if (HttpClient2.isNetworkAvailable()) {
                code = cloudTransfer.deleteMusic(piece, successes, fails, ct);
            } else {
                code = -3;
            }
        } else {
            code = -1;
        }

        return code;
    }

    /**
     * 批量恢复音乐,此方法会阻塞，所以应该放后台线程
     * @param restores 音乐列表
     * @param restoreListener 回调接口
     * @return 代码恢复结果的状态玛
     */
    public final int restoreList(final Map<String, Music> restores,
            final MusicTransferListener restoreListener) {
        resultCode = 0;
        this.restoreListener = restoreListener;
        musicByPath.clear();
        // A null or empty map leaves musicByPath empty.
        if (ValidityUtils.isMapNotEmpty(restores)) {
            for (String path : restores.keySet()) {
                if (!musicByPath.containsKey(path)) {
                    musicByPath.put(path, restores.get(path));
                }
            }
        }

        restoreClient = new DownloadManager2(context);
        List<DownloadInfo> reqList = new ArrayList<DownloadInfo>();
        // DownloadCallback looks up the save path taken from getPath2 in a map keyed by the
        // restores map key, so the two must match for a Music to be found.
        for (Music data : restores.values()) {
            DownloadInfo saveInfo = new DownloadInfo();
            saveInfo.setMd5(data.getMd5());
            saveInfo.setSavePath(data.getPath2());
            saveInfo.setSize(data.getSize());
            reqList.add(saveInfo);
        }

        semaphore = new Semaphore(1);
        try {
            // Same handshake as backupList: the first acquire takes the only permit, and the
            // second waits for onAllEnd, pause or a failed start.
            semaphore.acquire();
            try {
                restoreClient.startDownload(reqList, downloadCallback);
            } catch (Exception e) {
                KLog.error(KLog.KLogFeature.restore,
                        "restoreList downloadMusic e = " + e.getMessage());
                semaphore.release();
            }
            semaphore.acquire();
        } catch (InterruptedException e) {
            KLog.error(KLog.KLogFeature.restore, "restoreList InterruptedException " + e);
        }

        // Returns the permit, so the semaphore ends with one available.
        semaphore.release();
        return resultCode;
    }

    /**
     * ct is read and updated as in queryMusicList.
     */
    public final List<Music> queryCloudMusic(StringBuffer ct) {
        return cloudTransfer.queryMusicList(ct);
    }

}
