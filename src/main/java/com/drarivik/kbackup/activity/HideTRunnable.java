/*
 * A runnable that fades spinnerB of the ControlPanel, reached through its AnimationThread, down to
 * half opacity.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.view.animation.AlphaAnimation;

final class HideTRunnable implements Runnable {
    final AnimationThread owner;

    HideTRunnable(AnimationThread owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        View spinnerB = this.owner.owner.panel.spinnerB;
        // Passing false gives the 1.0 to 0.5 fade, which stays applied after it ends.
        AlphaAnimation animation = LoadingAnimator.createFadeAnimation(false);
        spinnerB.startAnimation(animation);
    }
}
