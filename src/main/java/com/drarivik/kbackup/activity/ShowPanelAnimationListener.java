/*
 * Shows the cloud restore page's bottom button view only once the attached animation ends, leaving
 * its visibility unchanged while the animation plays; the start and repeat callbacks are empty.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.view.animation.Animation;

final class ShowPanelAnimationListener implements Animation.AnimationListener {
    final ViewControllerCloud cloudRestorePage;

    private ShowPanelAnimationListener(final ViewControllerCloud cloudRestorePage) {
        this.cloudRestorePage = cloudRestorePage;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        cloudRestorePage.bottomButtonView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
    /* synthetic */ ShowPanelAnimationListener(ViewControllerCloud cloudRestorePage, byte b) {
        this(cloudRestorePage);
    }
}
