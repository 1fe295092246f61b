package com.drarivik.kbackup.activity;

import android.view.animation.Animation;

/**
 * Finishes a flip on the restore page once its animation ends.
 */
final class FlipAnimListener implements Animation.AnimationListener {

	final CloudRestorePage page;

	private FlipAnimListener(CloudRestorePage page) {
		this.page = page;
	}

	FlipAnimListener(CloudRestorePage page, byte b) {
		this(page);
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The flip state is reset before the flipped content is shown.
		CloudRestorePage.resetFlipState(page);
		CloudRestorePage.showFlipContent(page);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

}
