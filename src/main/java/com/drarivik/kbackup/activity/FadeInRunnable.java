/*
 * Slides the page's tips layout up from 100 pixels below its place while fading it from
 * transparent to opaque, both over 1000 ms with an accelerating curve; AnimationThread posts this
 * after each fade-out.
 */
package com.drarivik.kbackup.activity;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

final class FadeInRunnable implements Runnable {
    final AnimationThread thread;

    FadeInRunnable(final AnimationThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        final LinearLayout linearLayout = thread.loop.page.upTipsLayout;
        final AnimationLoop animationLoop = thread.loop;
        // Passing false lets each child animation keep its own interpolator instead of sharing one
        // from the set.
        final AnimationSet set = new AnimationSet(false);
        final TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setDuration(1000L);
        // Filling before and after keeps the start offset applied until the animation begins and
        // holds the end state once it finishes.
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillBefore(true);
        set.addAnimation(translateAnimation);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000L);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setFillBefore(true);
        set.addAnimation(alphaAnimation);
        linearLayout.startAnimation(set);
    }
}
