/*
 * When the animation ends, the PictureSlimController is told it is in the foreground and then that
 * its hide animation is done.
 */
package com.drarivik.kbackup.activity;

import android.view.animation.Animation;

final class AnimationEndCallback implements android.view.animation.Animation.AnimationListener {
    final PictureSlimController owner;

    AnimationEndCallback(PictureSlimController owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // This runs before onHideAnimDone, so the foreground mark is already set when that method
        // is called.
        owner.markInForeground();
        owner.onHideAnimDone();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
