/*
 * Waits in the background for the engine to leave its running state. It marks the activity as
 * loading, polls a status every 100 ms while posting 7009 to the main handler, and posts 7010 once
 * the status reads -3. The status is the engine's running status when the network is available and
 * the engine is enabled, and its idle status otherwise.
 */
package com.drarivik.kbackup.activity;

import android.os.SystemClock;

import com.drarivik.common.utils.NetworkUtils;

final class StatusPollThread extends Thread {

    final MainActivity activity;
    /**
     * Starts at -3, so getLastStatus returns -3 before the first poll.
     */
    int status = -3;

    private StatusPollThread(MainActivity activity) {
        this.activity = activity;
    }

    StatusPollThread(MainActivity activity, byte marker) {
        this(activity);
    }

    @Override
    public final void run() {
        activity.loadStartTime = System.currentTimeMillis();
        activity.loadingFlag = true;
        activity.engine.setUploadFlag(activity.loadingFlag);
        // poll until the engine reports -3, posting progress meanwhile
        for (; ; ) {
            status = getStatus();
            if (status == -3) {
                break;
            } else {
                // Each pass sleeps before posting 7009, so posts come at least 100 ms apart. The
                // loop has no limit other than reading -3.
                SystemClock.sleep(100);
                activity.mainHandler
                        .sendEmptyMessage(7009);
            }
        }
        activity.mainHandler.sendEmptyMessage(7010);
    }

    public final boolean isRunning() {
        // Polls a fresh status instead of reading the cached one, and stores it as a side effect.
        status = getStatus();
        return status != -3;
    }

    private int getStatus() {
        final boolean isNetworkAvailable = NetworkUtils
                .isNetworkAvailable(activity);
        final boolean isLoggedIn = activity.engine.isEnabled();
        return isNetworkAvailable && isLoggedIn ? activity.engine
                .getRunningStatus() : activity.engine.getIdleStatus();
    }

    public final synchronized int getLastStatus() {
        return status;
    }
}
