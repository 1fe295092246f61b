/*
 * Reports a checkup only while the engine is idle, first setting the checkup statistics source to
 * 2 for that report.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.BmKInfoc.CheckupKeysStat;

final class CheckupReportJob implements Runnable {

    final BackupEngine engine;

    CheckupReportJob(BackupEngine backupEngine) {
        this.engine = backupEngine;
    }

    @Override
    public final void run() {
        if (this.engine.isIdle()) {
            CheckupKeysStat.getInstance().setSource((byte) 2);
            this.engine.reportCheckup();
        }
    }
}
