/*
 * Holds the state that a timer-driven ProgressTask reads and changes every 40 ms to animate a
 * percent towards a callback's targets. start builds a fresh timer, task, value and timing; stop
 * cancels them and resets the callback; restart resumes from the callback's maximum.
 */
package com.drarivik.kbackup.ui.progress;

import java.util.Timer;

public final class ProgressAnimator {
    Timer timer = null;
    ProgressTask task = null;
    ProgressValue progress = null;
    ProgressTiming timing = null;
    int displayed = 0;
    float lastPercent = 0.0f;
    boolean fastMode = false;

    float targetPercent = 0.0f;

    /**
     * Unchanged ticks before the task re-sends the same percent; at 40 ms per tick that is 2 s.
     */
    static int maxStallTicks = 50;
    int total = 0;
    int stallCount = 0;

    ProgressCallback callback;

    public ProgressAnimator(int total, ProgressCallback callback) {
	this.total = total;
	this.callback = callback;
    }

    public final void start(int progress) {
	timer = new Timer();
	task = new ProgressTask(this, (byte) 0);
	this.progress = new ProgressValue();
	timing = new ProgressTiming();
	timing.reset();
	this.progress.value = progress;
	// Converts the starting percent into display units, e.g. 50 percent of a total of 200 gives
	// 100.
	displayed = (int) ((progress / 100.0f) * this.total);
	fastMode = false;
	lastPercent = progress;
	targetPercent = progress;

	timer.schedule(task, 40, 40);
    }

    public final void stop() {
	callback.reset();
	if (task != null) {
	    task.cancel();
	    task = null;
	    timer.purge();
	    timer = null;
	}
    }

    protected final void finalize() throws Throwable {
	try {
	    if (task != null) {
		task.cancel();
		task = null;
		timer.purge();
		timer = null;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    super.finalize();
	}
    }

    public final void restart() {
	stop();
	start((int) callback.getMaxProgress());
    }

    public final void enableFastMode() {
	fastMode = true;
    }
}
