/*
 * Turns CloudFileTransfer's Ranker callbacks for one block download into TaskCallback events.
 * count reports the start with status 2, indexOf turns each absolute offset into the increment
 * since the previous call, and score reports the end with status 4 and the response code.
 */
package com.drarivik.kbackup.net.d.task;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.net.listener.CallbackDispatcher;
import com.drarivik.kbackup.net.listener.TaskCallback;
import com.drarivik.kbackup.net.listener.TransferTask;
import com.drarivik.kbackup.openapi.Entry;
import com.drarivik.kbackup.openapi.Ranker;

final class BlockDownloadCallback implements Ranker {

    private long lastOffset;
    private CallbackDispatcher progressTracker;
    private HttpClient2 httpClient;

    final BlockTask task;

    public BlockDownloadCallback(BlockTask blockTask, TaskCallback callback)
    {
        task = blockTask;
        lastOffset = 0L;
        progressTracker = CallbackDispatcher.wrap(callback);
        httpClient = new HttpClient2();
    }

    @Override
	public final int count() {
        KLog.debug(KLogFeature.restore, "block runnable : download begin ");
        HttpClient2.reportStatus(progressTracker, 2, 0);
        return 0;
    }

    @Override
	public final int indexOf(long offset) {
        // lastOffset starts at 0, so offsets 1000 then 2500 dispatch increments of 1000 and 1500.
        // BlockTask builds a new callback for each cloud download, so each count starts from zero.
        progressTracker.dispatch(new TransferTask(offset - lastOffset));
        lastOffset = offset;
        return 1;
    }

    @Override
	public final int score(Entry entry, int response) {
        KLog.debug(KLogFeature.restore, "block runnable : download end ");
        HttpClient2.reportStatus(progressTracker, 4, response);
        return 0;
    }
}
