package com.drarivik.kbackup;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.time.Duration;

/**
 * Under the paused looper SystemClock.sleep only moves the shared clock on, so the app's worker
 * loops that sleep between posts would spin. Here a worker's sleep waits until the main clock,
 * which the test steps, has moved on by as much; on the main thread it moves the clock as before.
 */
@Implements(SystemClock.class)
public class WorkerSleepShadow extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            advanceBy(Duration.ofMillis(millis));
            return;
        }
        long until = SystemClock.uptimeMillis() + millis;
        try {
            while (SystemClock.uptimeMillis() < until) {
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
