/*
 * Tracks one picture compression run. startCompress zeroes the counters and sends a begin event.
 * Each onPictureBackupResult updates the counts, the saved bytes and the percent progress.
 * endCompress derives the failures, fills TrimStatsReport and sends an end event, while the other
 * PictureListener callbacks only forward events. Every event goes through
 * listener.removeCallbackD, so setListener must be called before anything else; a RemoteException
 * from it is swallowed and tracking continues.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

import com.drarivik.kbackup.BmKInfoc.TrimStatsReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.IEngineService;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.config.AppConfig;
import com.drarivik.kbackup.engineevent.EngineCompressBeginEvent;
import com.drarivik.kbackup.engineevent.EngineCompressEndEvent;
import com.drarivik.kbackup.engineevent.EngineCompressPackageBegin;
import com.drarivik.kbackup.engineevent.EngineCompressPackageEnd;
import com.drarivik.kbackup.engineevent.EngineCompressPictureBegin;
import com.drarivik.kbackup.engineevent.EngineCompressPictureEnd;

public final class CompressProgressTracker implements PictureListener {
    /**
     * Results received so far, successful or not; this is the numerator of progress.
     */
    private long doneCount;
    private long estimatedBytes;
    private long failedCount;
    private IEngineService listener = null;
    /**
     * Percent of totalCount that has reported a result; only onPictureBackupResult changes it.
     */
    private float progress = 0.0f;
    /**
     * Sum of bytes saved over successful pictures; totalBytes sums their original file sizes.
     */
    private long savedBytes;
    private long startTime;
    private long successCount;
    private long totalBytes;
    private long totalCount;

    public final float getProgress() {
        return this.progress;
    }

    public final void setListener(IEngineService listener) {
        this.listener = listener;
    }

    public final void startCompress(long totalCount, long originalSize) {
        try {
            this.startTime = System.currentTimeMillis();
            this.totalCount = 0L;
            this.doneCount = 0L;
            this.successCount = 0L;
            this.failedCount = 0L;
            this.savedBytes = 0L;
            this.estimatedBytes = 0L;
            this.totalBytes = 0L;
            this.totalCount = totalCount;
            // The counters are zeroed first so that a tracker reused for a new run does not carry
            // totals over.
            this.listener.removeCallbackD(new EngineCompressBeginEvent(totalCount, originalSize));
        } catch (RemoteException e) {
        }
    }

    public final void endCompress(int finalState, long originalSize) {
        long timeCost = System.currentTimeMillis() - this.startTime;
        // Every picture without a successful result counts as failed, reported or not. For
        // example, 10 expected with 7 successes gives 3 failures and 614400 estimated bytes.
        this.failedCount = this.totalCount - this.successCount;
        // assumes 200 KB for each picture that was not compressed
        this.estimatedBytes = 204800 * this.failedCount;
        // The flag is read before it is cleared, so this run still reports true.
        boolean isOneTrim = AppConfig.getInstance(KBackupApplication.mContext).isFirstTimeTrim();
        if (isOneTrim) {
            AppConfig.getInstance(KBackupApplication.mContext).clearFirstTimeTrim();
        }
        // State 0 maps to trim result 1, state 1 maps to 2, and every other value maps to 3.
        switch (finalState) {
            case 0:
                TrimStatsReport.getInstance().setTrimResult((byte) 1);
                break;
            case 1:
                TrimStatsReport.getInstance().setTrimResult((byte) 2);
                break;
            default:
                TrimStatsReport.getInstance().setTrimResult((byte) 3);
                break;
        }
        TrimStatsReport.getInstance().setFirstTime(isOneTrim);
        TrimStatsReport.getInstance().markTrimBegun();
        TrimStatsReport.getInstance().setTrimTime(timeCost);
        TrimStatsReport.getInstance().setGalleryCount((int) this.successCount);
        TrimStatsReport.getInstance().setGalleryErrCount((int) this.failedCount);
        TrimStatsReport.getInstance().setGalleryBulk(this.totalBytes);
        TrimStatsReport.getInstance().setGalleryErrBulk(originalSize);
        TrimStatsReport.getInstance().setSaveCount(this.savedBytes);
        TrimStatsReport.getInstance().setSaveErrCount(this.estimatedBytes);
        TrimStatsReport.getInstance().reportTrimStats();
        try {
            this.listener.removeCallbackD(new EngineCompressEndEvent(finalState, this.successCount, this.failedCount, this.savedBytes, originalSize));
        } catch (RemoteException e) {
        }
    }

    @Override // com.drarivik.kbackup.engine.PictureListener
    public final void onPictureDeleted(String displayName) {
        try {
            this.listener.removeCallbackD(new EngineCompressPackageBegin(displayName));
        } catch (RemoteException e) {
        }
    }

    @Override // com.drarivik.kbackup.engine.PictureListener
    public final void onPictureFailed(String displayName) {
        try {
            this.listener.removeCallbackD(new EngineCompressPackageEnd(displayName));
        } catch (RemoteException e) {
        }
    }

    @Override // com.drarivik.kbackup.engine.PictureListener
    public final void onPictureBackedUp(String filepath, Picture p) {
        try {
            this.listener.removeCallbackD(new EngineCompressPictureBegin(filepath, p));
        } catch (RemoteException e) {
        }
    }

    @Override // com.drarivik.kbackup.engine.PictureListener
    public final void onPictureBackupResult(String filepath, Picture p, boolean isSuccessOrNot) {
        this.doneCount++;
        long savedSize = 0;
        if (isSuccessOrNot) {
            this.successCount++;
            // Bytes saved are getFileSize minus getModifiedTime2, so 500000 minus 300000 gives
            // 200000. A failed picture adds nothing and its event carries 0.
            savedSize = p.getFileSize() - p.getModifiedTime2();
            this.savedBytes += savedSize;
            this.totalBytes += p.getFileSize();
        }
        // For example, the 3rd result of 12 expected gives 100 times 3 over 12, which is 25.0.
        this.progress = (100.0f * ((float) this.doneCount)) / ((float) this.totalCount);
        try {
            this.listener.removeCallbackD(new EngineCompressPictureEnd(filepath, p, isSuccessOrNot, savedSize));
        } catch (RemoteException e) {
        }
    }
}
