/*
 * A runnable that fades spinnerA of the ControlPanel, reached through its AnimationThread, up to
 * full opacity.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.view.animation.AlphaAnimation;

final class ShowSRunnable implements java.lang.Runnable {
    final AnimationThread owner;

    ShowSRunnable(AnimationThread owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        View spinnerA = this.owner.owner.panel.spinnerA;
        // Passing true gives the 0.5 to 1.0 fade, which stays applied after it ends.
        AlphaAnimation animation = LoadingAnimator.createFadeAnimation(true);
        spinnerA.startAnimation(animation);
    }
}
