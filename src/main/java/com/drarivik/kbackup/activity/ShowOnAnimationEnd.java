/*
 * An animation listener that makes its PictureSlimController's bottom button bar visible once the
 * animation ends; start and repeat do nothing.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.view.animation.Animation;

final class ShowOnAnimationEnd implements android.view.animation.Animation.AnimationListener {
    final PictureSlimController owner;

    ShowOnAnimationEnd(PictureSlimController owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The bar becomes visible only after the animation finishes, not while it is running.
        owner.bottomButtonBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
