/*
 * A runnable that fades spinnerA of the ControlPanel, reached through its AnimationThread, down to
 * half opacity.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.view.animation.AlphaAnimation;

final class HideSRunnable implements Runnable {
    final AnimationThread owner;

    HideSRunnable(AnimationThread owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        View spinnerA = this.owner.owner.panel.spinnerA;
        // Passing false gives the 1.0 to 0.5 fade, which stays applied after it ends.
        AlphaAnimation animation = LoadingAnimator.createFadeAnimation(false);
        spinnerA.startAnimation(animation);
    }
}
