/*
 * A runnable that fades spinnerB of the ControlPanel, reached through its AnimationThread, up to
 * full opacity.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.view.animation.AlphaAnimation;

final class ShowTRunnable implements java.lang.Runnable {
    final AnimationThread owner;

    ShowTRunnable(AnimationThread owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        View spinnerB = this.owner.owner.panel.spinnerB;
        // Passing true gives the 0.5 to 1.0 fade, which stays applied after it ends.
        AlphaAnimation animation = LoadingAnimator.createFadeAnimation(true);
        spinnerB.startAnimation(animation);
    }
}
