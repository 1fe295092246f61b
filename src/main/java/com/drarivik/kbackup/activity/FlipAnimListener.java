/*
 * Animation listener for a ViewControllerCloud page that, when the flip animation ends, first
 * swaps the page's bottom views and then starts its hiding animation.
 */
package com.drarivik.kbackup.activity;

import android.view.animation.Animation;

final class FlipAnimListener implements Animation.AnimationListener {

	final ViewControllerCloud page;

	private FlipAnimListener(ViewControllerCloud page) {
		this.page = page;
	}

	FlipAnimListener(ViewControllerCloud page, byte b) {
		this(page);
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		page.swapBottomViews();
		page.startHidingAnimation();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

}
