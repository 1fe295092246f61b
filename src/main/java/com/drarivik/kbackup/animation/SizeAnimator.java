/*
 * Animates a view's height, or its width when the vertical flag is off, by posting itself to the
 * view's message queue as a Runnable until the elapsed time reaches the duration. start sets the
 * start size at once and schedules the first run after the delay. Each run computes progress as
 * elapsed time divided by duration and moves the size by that fraction of the remaining distance,
 * ending with a full step to the target.
 */
package com.drarivik.kbackup.animation;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

public final class SizeAnimator implements Runnable {
    private AnimationEndListener listener;
    /**
     * Zero until start is called; applyStep makes no size change while it is zero.
     */
    private long startTime;
    private View view;
    /**
     * Duration in milliseconds; defaults to 400, and HeightAnimator sets 200.
     */
    private float duration = 400.0f;
    private int targetSize = 0;
    private int startSize = 0;
    private boolean vertical = false;
    private long delay = 0;
    private boolean running = false;

    public SizeAnimator(View view, int i, int i2) {
        this.view = view;
        this.targetSize = i2;
        this.startSize = i;
        this.vertical = true;
        this.running = false;
    }

    public final void start() {
        this.startTime = SystemClock.uptimeMillis();
        this.running = true;
        if (this.listener != null) {
            AnimationEndListener listener = this.listener;
        }
        ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        if (this.vertical) {
            layoutParams.height = this.startSize;
        } else {
            layoutParams.width = this.startSize;
        }
        this.view.setLayoutParams(layoutParams);
        this.view.postDelayed(this, this.delay);
    }

    // Moves the current size toward the target by the given fraction of the remaining distance
    private void applyStep(float f) {
        if (this.startTime == 0) {
            if (this.listener != null) {
                AnimationEndListener listener = this.listener;
            }
        } else {
            float f2 = f;
            if (this.vertical) {
                ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
                if (this.startSize > this.targetSize) {
                    // Each step closes fraction f of the remaining gap, not of the whole range, so
                    // the motion slows near the end. Going from 100 toward 0, an f of 0.25 gives a
                    // height of 75, and a later f of 0.5 gives 38.
                    layoutParams.height -= (int) (f2 * (layoutParams.height - this.targetSize));
                } else {
                    layoutParams.height += (int) ((this.targetSize - layoutParams.height) * f2);
                }
                this.view.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams2 = this.view.getLayoutParams();
                if (this.startSize > this.targetSize) {
                    layoutParams2.width -= (int) (f2 * (layoutParams2.width - this.targetSize));
                } else {
                    layoutParams2.width += (int) (f2 * (this.targetSize - layoutParams2.width));
                }
                this.view.setLayoutParams(layoutParams2);
            }
            if (this.listener != null) {
                AnimationEndListener listener = this.listener;
            }
        }
    }

    @Override
    public final void run() {
        // Progress is elapsed uptime over duration; 250 ms into a 200 ms animation gives 1.25,
        // which counts as finished.
        float progress = ((float) SystemClock.uptimeMillis() - this.startTime) / this.duration;
        if (progress >= 1.0f) {
            // The final step with 1.0 sets the size exactly to the target, whatever truncation
            // left behind in earlier steps.
            applyStep(1.0f);
            this.running = false;
            if (this.listener != null) {
                AnimationEndListener listener = this.listener;
            }
        } else {
            applyStep(progress);
            // Uses post rather than postDelayed, so steps run as fast as the queue delivers them
            // until the duration has passed.
            this.view.post(this);
        }
    }

    public final void setDuration(float f) {
        this.duration = f;
    }
}
