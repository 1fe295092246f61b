/*
 * Times appBackup.scan(49152, true) and adds the milliseconds to the phone other time; the scan
 * count is dropped and no cancel or first-scan check is made.
 */
package com.drarivik.kbackup.engine;

/**
 * 日程表扫描
 *
 */
final class LocalCalendarScanJob implements Runnable {

    final BackupEngine engine;

    LocalCalendarScanJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        try {
            long startTime = System.currentTimeMillis();
            this.engine.appBackup.scan(49152, true);
            int i = (int) (System.currentTimeMillis() - startTime);
            this.engine.kinfocReporter.addPhoneOtherTime(i);
        } catch (Exception localException) {
        } finally {
            // Because this is in a finally block, slot 4 is marked done even if the scan throws
            // anything at all; exceptions are dropped without being logged.
            BackupEngine.markLocalScanDone(this.engine, 4);
        }
    }
}
