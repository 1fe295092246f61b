/*
 * Runs one 40 ms animation tick: reads the real position, refreshes category data, asks for a
 * simulated target and delay, then moves the owner's shared percent. Behind the real position it
 * catches up over the timing duration (500 ms, or 250 in fast mode); past it, it creeps towards
 * the target over the callback's delay. Display moves are capped per tick, and an unchanged
 * percent is re-sent every maxStallTicks ticks.
 */
package com.drarivik.kbackup.ui.progress;

import java.util.TimerTask;

final class ProgressTask extends TimerTask {
    final ProgressAnimator owner;

    private ProgressTask(ProgressAnimator owner2) {
	super();
	owner = owner2;
    }

    ProgressTask(ProgressAnimator owner2, byte b) {
	this(owner2);
    }

    public final void run() {
	int pos = owner.callback.getCurrentProgress();
	// Category data is refreshed first because getSimulatedProgress and getDelay both read it.
	owner.callback.refreshCategoryInfo();

	float target = 0;
	target = owner.callback.getSimulatedProgress(pos);

	if (owner.fastMode)
	    owner.timing.duration = 250;

	int delay = owner.callback.getDelay(pos, owner.fastMode);

	// In fast mode the current value is re-sent unchanged until the target reaches 100.
	if (owner.fastMode && target != 100) {
	    owner.callback.setProgress(owner.progress.value);
	} else {
	    int displayed = owner.displayed;
	    int total = owner.total;
	    ProgressValue progressValue = owner.progress;
	    long duration = delay;
	    ProgressTiming progressTiming = owner.timing;

	    long timestamp = java.lang.System.currentTimeMillis();
	    long time_ellipse;
	    // The first tick after a timing reset has no elapsed time, so the value does not move.
	    if (progressTiming.lastTimestamp == 0)
		time_ellipse = 0;
	    else
		time_ellipse = timestamp - progressTiming.lastTimestamp;
	    progressTiming.lastTimestamp = timestamp;

	    int newDisplayed;
	    if (progressValue.value >= target) {
		newDisplayed = displayed;
	    } else if (progressValue.value >= (float) pos) {
		// Past the real position: creep towards the simulated target
		if (progressTiming.lastFastTarget != target) {
		    // Speed is recomputed only when the target changes, e.g. from value 40 to target 50
		    // over a 10000 ms delay gives 0.001 per ms.
		    progressTiming.lastFastTarget = target;
		    progressTiming.speed = (target - progressValue.value)
			    / duration;
		}

		if (time_ellipse >= duration)
		    progressValue.value = target;
		else
		    progressValue.value = progressValue.value
			    + progressTiming.speed * (float) time_ellipse;

		if (progressValue.value > target)
		    progressValue.value = target;

		newDisplayed = (int) (total * progressValue.value / 100.0f);
		// The display moves at most 15 units per tick and the percent is rederived from them, e.g.
		// 100 plus 15 of a total of 200 gives 57.5.
		if (newDisplayed - displayed > 15) {
		    newDisplayed = displayed + 15;
		    if (newDisplayed > total)
			newDisplayed = total;
		    progressValue.value = (float) (newDisplayed * 100.0 / total);
		}
	    } else {
		// Behind the real position: catch up within the timing duration
		if (progressTiming.lastTarget != (float) pos) {
		    progressTiming.lastTarget = (float) pos;
		    progressTiming.speed = ((float) pos - progressValue.value)
			    / (float) progressTiming.duration;
		}

		if ((float) time_ellipse >= (float) progressTiming.duration) {
		    progressValue.value = (float) pos;
		} else {
		    progressValue.value = progressValue.value
			    + progressTiming.speed * (float) time_ellipse;
		}

		newDisplayed = (int) (total * progressValue.value / 100.0f);
		if (newDisplayed - displayed > 15) {
		    newDisplayed = displayed + 15;
		    if (newDisplayed > total)
			newDisplayed = total;
		    progressValue.value = (float) (newDisplayed * 100.0 / total);
		}
	    }

	    owner.displayed = newDisplayed;

	    float progress = (owner.progress.value >= 100) ? 100 : owner.progress.value;
	    if (owner.lastPercent != progress) {
		    owner.lastPercent = progress;
		    owner.callback.setProgress(owner.lastPercent);
		    owner.stallCount = 0;
		} else {
		    owner.stallCount++;

		    // Re-send the unchanged value periodically
		    if (owner.stallCount >= owner.maxStallTicks) {
			owner.stallCount = 0;
			owner.callback.setProgress(owner.lastPercent);
		    }
	}
    }
    }
}
