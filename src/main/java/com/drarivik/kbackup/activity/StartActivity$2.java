package com.drarivik.kbackup.activity;

import com.drarivik.kbackup.define.PictureDirs;

final class StartActivity$2 implements Runnable {
    final StartActivity activity;

    StartActivity$2(StartActivity startactivity) {
        activity = startactivity;
    }

    /**
     * Runs on a background thread started from onCreate.
     */
    public final void run() {
        PictureDirs.computeTotalSize();
    }
}
