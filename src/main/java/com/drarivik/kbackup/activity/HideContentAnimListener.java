/*
 * Animation listener that sets a step's content view to INVISIBLE when the animation ends, so the
 * view keeps its layout space but is not drawn; start and repeat events do nothing.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.view.animation.Animation;

final class HideContentAnimListener implements Animation.AnimationListener {

	final BaseVerifyStep step;
	
	private HideContentAnimListener(BaseVerifyStep step) {
		this.step = step;
	}

	HideContentAnimListener(BaseVerifyStep step, byte b) {
		this(step);
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		step.contentView.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

}
