/*
 * Checks the crash, minidump and ANR folders and, when any holds a report and the upload throttle
 * allows, passes each folder's list to the owning CrashUploader with its own name prefix and the
 * padded Android id.
 */
package com.drarivik.kbackup;

import com.drarivik.kbackup.config.BackupSettings;

import java.io.File;

/**
 * Runs one upload pass. mIsUploading is cleared under uploader.mLock on every path, including
 * errors, so every run ends with it. Non-Exception throwables are rethrown afterwards.
 */
final class CrashUploadThread extends Thread {
    /**
     * Owner whose lock and uploading flag this thread clears when done.
     */
    final CrashUploader uploader;

    CrashUploadThread(CrashUploader crashUploader) {
        this.uploader = crashUploader;
    }

    @Override
    public final void run() {
        try {
            File[] dumpFiles = CrashReporter.getInstance().listReportFiles(CrashReporter.getDumpDir(), "crash_");
            File[] miniDumpFiles = CrashReporter.getInstance().listReportFiles(CrashReporter.getMinidumpDir(), "md_");
            File[] anrFiles = CrashReporter.getInstance().listReportFiles(CrashReporter.getAnrDir(), "anr_");
            // When every folder's list is null or empty, the throttle and its stored settings are
            // not touched.
            if ((dumpFiles != null && dumpFiles.length != 0)
                    || ((miniDumpFiles != null && miniDumpFiles.length != 0)
                    || (anrFiles != null && anrFiles.length != 0))) {
                boolean canUpload = false;
                int feedCount = BackupSettings.getInstance(KBackupApplication.getInstance()).getLastBugFeedCount();
                long lastFeedTime = BackupSettings.getInstance(KBackupApplication.getInstance()).getLastBugFeedTime();
                long curTime = System.currentTimeMillis();
                // After three uploads wait a day, otherwise half an hour.
                long interval = 1800000;
                // Trace: with count 2 and the last pass 40 minutes ago the half-hour wait has
                // passed, so the count becomes 3; the next pass then needs a full day, after which
                // the count drops to 0 and the half-hour rule returns.
                if (feedCount >= 3) {
                    interval = 86400000;
                }
                if (curTime - lastFeedTime >= interval) {
                    if (feedCount >= 3) {
                        BackupSettings.getInstance(KBackupApplication.getInstance()).setLastBugFeedCount(0);
                    } else {
                        BackupSettings.getInstance(KBackupApplication.getInstance()).setLastBugFeedCount(feedCount + 1);
                    }
                    canUpload = true;
                }
                if (canUpload) {
                    // The time is stored before uploading, so a pass that fails midway still
                    // starts the wait.
                    BackupSettings.getInstance(KBackupApplication.getInstance()).setLastBugFeedTime(curTime);
                    String paddedAid = CrashReporter.getPaddedAid();
                    // A folder with no matches passes null here for its list; the other folders
                    // are still handed over.
                    this.uploader.uploadCrashFiles(dumpFiles, "CMB_dump_", paddedAid);
                    this.uploader.uploadCrashFiles(miniDumpFiles, "CMB_minidump_", paddedAid);
                    this.uploader.uploadCrashFiles(anrFiles, "CMB_anr_", paddedAid);
                }
                synchronized (this.uploader.mLock) {
                    this.uploader.mIsUploading = false;
                }
            } else {
                synchronized (this.uploader.mLock) {
                    this.uploader.mIsUploading = false;
                }
            }
        } catch (Exception e) {
            synchronized (this.uploader.mLock) {
                this.uploader.mIsUploading = false;
            }
        } catch (Throwable th) {
            synchronized (this.uploader.mLock) {
                this.uploader.mIsUploading = false;
            }
            throw th;
        }
    }
}
