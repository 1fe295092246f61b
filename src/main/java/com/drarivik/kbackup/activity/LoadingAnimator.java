/*
 * Holds a ControlPanel with thread and running state, and supplies the 300 ms alpha fade that the
 * spinner show and hide runnables start.
 */
package com.drarivik.kbackup.activity;

import android.view.animation.AlphaAnimation;

final class LoadingAnimator {
    final ControlPanel panel;
    Thread thread;
    boolean running;

    LoadingAnimator(ControlPanel panel) {
        this.panel = panel;
        this.thread = null;
        this.running = false;
    }

    static AlphaAnimation createFadeAnimation(boolean fadeIn) {
        AlphaAnimation animation;
        if (fadeIn) {
            animation = new AlphaAnimation(0.5f, 1.0f);
        } else {
            animation = new AlphaAnimation(1.0f, 0.5f);
        }
        animation.setDuration(300L);
        animation.setFillAfter(true);
        // Filling before and after makes the view start at the first alpha and stay at the end
        // alpha, so a spinner rests at 0.5 or 1.0.
        animation.setFillBefore(true);
        return animation;
    }
}
