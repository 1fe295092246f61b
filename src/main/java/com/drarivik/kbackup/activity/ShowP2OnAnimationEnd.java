/*
 * An animation listener that makes its ControlPanel's info panel visible once the animation ends;
 * start and repeat do nothing.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.view.animation.Animation;

final class ShowP2OnAnimationEnd implements android.view.animation.Animation.AnimationListener {
    final ControlPanel owner;

    ShowP2OnAnimationEnd(ControlPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The panel becomes visible only after the animation finishes, not while it is running.
        owner.infoPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
