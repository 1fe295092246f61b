/*
 * Runnable that StartActivity starts on its own thread so the total size of the picture
 * directories is computed away from the UI thread.
 */
package com.drarivik.kbackup.activity;

import com.drarivik.kbackup.define.PictureDirs;

final class PictureDirsSizeTask implements Runnable {
    final StartActivity activity;

    PictureDirsSizeTask(StartActivity startactivity) {
        activity = startactivity;
    }

    public final void run() {
        PictureDirs.computeTotalSize();
    }
}
