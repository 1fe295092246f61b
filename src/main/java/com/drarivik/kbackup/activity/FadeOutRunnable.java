/*
 * Slides the page's tips layout up by 35 pixels over 500 ms while fading it out over 400 ms, so it
 * is fully transparent before the move ends; AnimationThread posts this before each fade-in.
 */
package com.drarivik.kbackup.activity;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

final class FadeOutRunnable implements Runnable {
    final AnimationThread thread;

    FadeOutRunnable(final AnimationThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        final LinearLayout linearLayout = thread.loop.page.upTipsLayout;
        final AnimationLoop animationLoop = thread.loop;
        // Passing false lets each child animation keep its own interpolator instead of sharing one
        // from the set.
        final AnimationSet set = new AnimationSet(false);
        final TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -35.0f);
        translateAnimation.setDuration(500L);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setFillEnabled(true);
        // Fill after holds the layout raised and transparent until the next startAnimation call
        // replaces this animation with the fade-in.
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillBefore(true);
        set.addAnimation(translateAnimation);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(400L);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setFillBefore(true);
        set.addAnimation(alphaAnimation);
        linearLayout.startAnimation(set);
    }
}
