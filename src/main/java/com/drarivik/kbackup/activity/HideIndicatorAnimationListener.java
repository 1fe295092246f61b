/*
 * Hides the page's bottom button view only after the attached animation ends, so the animation
 * plays on a visible view; start and repeat callbacks do nothing.
 */
package com.drarivik.kbackup.activity;

import android.view.animation.Animation;

final class HideIndicatorAnimationListener implements Animation.AnimationListener {
    final OperateDoneResultPage page;

    private HideIndicatorAnimationListener(final OperateDoneResultPage page) {
        this.page = page;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // 4 is View.INVISIBLE, so the view keeps its layout space instead of collapsing as GONE
        // would.
        page.bottomButtonView.setVisibility(4);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
    /* synthetic */ HideIndicatorAnimationListener(OperateDoneResultPage operateDoneResultPage, byte b) {
        this(operateDoneResultPage);
    }
}
