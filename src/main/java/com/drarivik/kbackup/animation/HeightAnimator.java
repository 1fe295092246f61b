/*
 * Creates height animations for a view from a full size and two fractions of it. One form is a
 * ValueAnimator that rewrites the layout height on each frame; the other is a SizeAnimator that
 * steps the height itself. Both start at size times the first fraction and end at size times the
 * second.
 */
package com.drarivik.kbackup.animation;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

public final class HeightAnimator {
    private static HeightAnimator instance;
    private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    private HeightAnimator() {
    }

    public static synchronized HeightAnimator getInstance() {
        HeightAnimator heightAnimator;
        synchronized (HeightAnimator.class) {
            if (instance == null) {
                instance = new HeightAnimator();
            }
            heightAnimator = instance;
        }
        return heightAnimator;
    }

    public static boolean isAnimationSupported() {
        // ValueAnimator exists only from API level 11, which is what this check tests.
        return Build.VERSION.SDK_INT >= 11;
    }

    public final ValueAnimator createHeightAnimator(final View view, int i, float f, float f2) {
        if (view == null) {
            return null;
        }
        // The fractions are applied before truncating to int, so a size of 300 going from 0.0 to
        // 0.5 animates the height from 0 to 150.
        ValueAnimator ofInt = ValueAnimator.ofInt((int) (i * f), (int) (i * f2));
        ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                // The view's existing layout params are changed and set again so the parent lays
                // the view out with the new height; this requires the view to already have layout
                // params.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = intValue;
                view.setLayoutParams(layoutParams);
            }
        });
        ofInt.setInterpolator(this.interpolator);
        ofInt.setDuration(200);
        return ofInt;
    }

    public static SizeAnimator createSizeAnimation(View view, int i, float f, float f2) {
        if (view == null) {
            return null;
        }
        // Same start and end values, but SizeAnimator runs for 200 ms instead of its default 400
        // ms.
        SizeAnimator sizeAnimator = new SizeAnimator(view, (int) (i * f), (int) (i * f2));
        sizeAnimator.setDuration(200.0f);
        return sizeAnimator;
    }
}
