package com.drarivik.kbackup.net;

import com.drarivik.kbackup.aidl.Music;

/**
 * Per-item events from MusicSyncManager; onProgress receives bytes done before the total.
 */
public interface MusicTransferListener {
    /**
     * <功能简述> 传输开始 <功能详细描述>
     * @param data 传输的数据
     */
    void onStart(Music data);

    /**
     * <功能简述> 传输成功 <功能详细描述>
     * @param data 传输的数据
     */
    void onSuccess(Music data);

    /**
     * <功能简述> 传输失败 <功能详细描述>
     * @param data 传输的数据
     */
    void onFailure(Music data);

    /**
     * <功能简述> 传输进度监听 <功能详细描述>
     * @param data 传输的数据
     * @param uploaded 已传输的大小
     * @param total 总大小
     */
    void onProgress(Music data, long uploaded, long total);
}
