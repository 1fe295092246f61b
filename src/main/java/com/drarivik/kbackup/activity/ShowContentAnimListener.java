/*
 * Animation listener that sets a step's content view to VISIBLE when the animation ends;
 * BaseVerifyStep.playShowAnim attaches it to the slide-in from the top.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.view.animation.Animation;

final class ShowContentAnimListener implements Animation.AnimationListener {

	final BaseVerifyStep step;
	
	private ShowContentAnimListener(BaseVerifyStep step) {
		this.step = step;
	}

	ShowContentAnimListener(BaseVerifyStep step, byte b) {
		this(step);
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		step.contentView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

}
