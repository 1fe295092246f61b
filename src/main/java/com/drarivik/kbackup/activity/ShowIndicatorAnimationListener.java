/*
 * When the attached animation ends, makes the page's bottom button view visible and only then
 * notifies the page, so onBottomButtonsShown runs with the buttons already showing; start and
 * repeat callbacks do nothing.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.view.animation.Animation;

final class ShowIndicatorAnimationListener implements Animation.AnimationListener {
    final OperateDoneResultPage page;

    private ShowIndicatorAnimationListener(final OperateDoneResultPage page) {
        this.page = page;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        page.bottomButtonView.setVisibility(View.VISIBLE);
        page.onBottomButtonsShown();
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
    /* synthetic */ ShowIndicatorAnimationListener(OperateDoneResultPage operateDoneResultPage, byte b) {
        this(operateDoneResultPage);
    }
}
