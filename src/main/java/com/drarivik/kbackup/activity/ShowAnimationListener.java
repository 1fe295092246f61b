/*
 * Listens to the slide-out animation that MainPageController.showPage starts when the page view
 * changes, and performs the swap when it ends. At the end, the pending view replaces the main view
 * in the pull layout and the layout is refreshed for the new page. Then the slide-in starts with
 * HideAnimationListener attached. The previous page hears about each phase through animateOut,
 * onEnter and animateIn.
 */
package com.drarivik.kbackup.activity;

import android.view.animation.Animation;

final class ShowAnimationListener implements Animation.AnimationListener {

    final MainPageController owner;

    private ShowAnimationListener(MainPageController owner) {
        this.owner = owner;
    }

    ShowAnimationListener(MainPageController owner, byte marker) {
        this(owner);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (owner.previousPage != null) {
            owner.previousPage.animateOut(false);
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (owner.previousPage != null) {
            owner.previousPage.onEnter();
        }
        // The pending view is moved into mainView and cleared. If clearPages ran during the
        // animation, both are null and the pull layout is left empty.
        owner.mainView = owner.pendingView;
        owner.pendingView = null;
        owner.pullZoomLayout.removeAllViews();
        if (owner.mainView != null) {
            owner.pullZoomLayout.addView(owner.mainView);
        }
        // Runs after the swap, so the new page binds to the layout it appears in. It must also run
        // before swithViewEnd, because it points topView at the new page's header.
        owner.refreshLayout();

        owner.pullZoomLayout.resetToNormal();
        Animation slideFrom = owner.animationFactory.createSlideFromAnimation(1.2f, false);
        slideFrom.setAnimationListener(owner.hideListener);
        owner.pullZoomLayout.startAnimation(slideFrom);
        // true marks the slide-in, where the promotion shows only when the new page type is 0.
        owner.animatePromotion(slideFrom, true);
        owner.topView.swithViewEnd();

        if (owner.previousPage != null) {
            owner.previousPage.animateIn(false);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

}
