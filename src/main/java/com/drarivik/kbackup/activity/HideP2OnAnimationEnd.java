/*
 * An animation listener that makes its ControlPanel's info panel invisible once the animation
 * ends; start and repeat do nothing.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.view.animation.Animation;

final class HideP2OnAnimationEnd implements android.view.animation.Animation.AnimationListener {
    final ControlPanel owner;

    HideP2OnAnimationEnd(ControlPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the panel's layout space, so the surrounding layout does not move.
        owner.infoPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
