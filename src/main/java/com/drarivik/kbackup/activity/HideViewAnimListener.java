/*
 * Animation listener that sets a ViewControllerCloud page's bottom button view to INVISIBLE when
 * the animation ends, so it keeps its layout space; start and repeat events do nothing.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.view.animation.Animation;

final class HideViewAnimListener implements Animation.AnimationListener {
	final ViewControllerCloud page;
	
	private HideViewAnimListener(ViewControllerCloud page) {
		this.page = page;
	}

	HideViewAnimListener(ViewControllerCloud page, byte b) {
		this(page);
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		page.bottomButtonView.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
