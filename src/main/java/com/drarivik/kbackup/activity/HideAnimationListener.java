/*
 * Listens to the slide-in animation that ShowAnimationListener starts after a page swap. At its
 * start it calls animateOut(true) on the controller's current page, and at its end
 * animateIn(true); both calls are skipped while no page is current.
 */
package com.drarivik.kbackup.activity;

import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener {

    final MainPageController owner;

    private HideAnimationListener(MainPageController owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is ignored and only selects this package-visible constructor over the
     * private one.
     */
    HideAnimationListener(MainPageController owner, byte marker) {
        this(owner);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (owner.currentPage != null) {
            owner.currentPage.animateOut(true);
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (owner.currentPage != null) {
            owner.currentPage.animateIn(true);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

}
