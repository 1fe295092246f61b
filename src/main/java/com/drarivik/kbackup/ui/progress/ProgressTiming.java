/*
 * Per-animation timing state: last tick time, last targets with their speed, and a catch-up
 * duration that reset restores to 500 ms.
 */
package com.drarivik.kbackup.ui.progress;

public final class ProgressTiming {
    public long lastTimestamp;
    public float lastTarget;
    public float lastFastTarget;
    public float speed;
    public float duration;

    public ProgressTiming() {
	reset();
    }

    public final void reset() {
	lastTimestamp = 0;
	lastTarget = 0;
	lastFastTarget = 0;
	speed = 0;
	duration = 500;
    }
}
