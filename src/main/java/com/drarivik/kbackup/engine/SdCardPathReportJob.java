/*
 * Sends the SD card flag report through a new SdCardPathReport each time it runs.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.BmKInfoc.SdCardPathReport;

final class SdCardPathReportJob implements Runnable {

    final BackupEngine engine;

    SdCardPathReportJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        new SdCardPathReport().reportSdCardFlag();
    }
}
