/*
 * Builds preconfigured view animations from one lazily created shared factory that reuses four
 * interpolator instances. Each method returns a new Animation with its duration and interpolator
 * already set, so callers only attach and start it. Every translate here uses type 1,
 * Animation.RELATIVE_TO_SELF, so an offset of 1.0 means one full view height.
 */
package com.drarivik.kbackup.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public final class AnimationFactory {
    private static AnimationFactory instance;
    private AccelerateDecelerateInterpolator accelDecelInterpolator = new AccelerateDecelerateInterpolator();
    private AccelerateInterpolator accelInterpolator = new AccelerateInterpolator();
    private DecelerateInterpolator decelInterpolator = new DecelerateInterpolator();
    private LinearInterpolator linearInterpolator = new LinearInterpolator();

    private AnimationFactory() {
    }

    /**
     * The synchronized method and the inner block both lock on the class, so concurrent first
     * calls still create exactly one factory.
     */
    public static synchronized AnimationFactory getInstance() {
        AnimationFactory animationFactory;
        synchronized (AnimationFactory.class) {
            if (instance == null) {
                instance = new AnimationFactory();
            }
            animationFactory = instance;
        }
        return animationFactory;
    }

    public final Animation createSlideInFromTop() {
        // Starts one view height above its place (y goes from -1.0 to 0) and slides down over 500
        // ms, easing at both ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, -1.0f, 1, 0.0f);
        translateAnimation.setInterpolator(this.accelDecelInterpolator);
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    public final Animation createSpinAnimation() {
        // Pivots at the view center. A repeat count of -1 is Animation.INFINITE, so the view keeps
        // turning once every 600 ms until the animation is cleared.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        rotateAnimation.setInterpolator(this.linearInterpolator);
        rotateAnimation.setDuration(600);
        rotateAnimation.setRepeatCount(-1);
        return rotateAnimation;
    }

    public final Animation createSlideToAnimation(float f, boolean z) {
        Animation translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, f);
        // The fast flag picks 100 ms instead of 300 ms. An f of 1.0 moves the view down by its own
        // height, speeding up as it goes.
        translateAnimation.setDuration(z ? 100 : 300);
        translateAnimation.setInterpolator(this.accelInterpolator);
        return translateAnimation;
    }

    public final Animation createSlideFromAnimation(float f, boolean z) {
        Animation translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, f, 1, 0.0f);
        // The reverse of the slide-to animation: it starts offset by f and slows into place,
        // taking 150 ms when fast and 400 ms otherwise.
        translateAnimation.setDuration(z ? 150 : 400);
        translateAnimation.setInterpolator(this.decelInterpolator);
        return translateAnimation;
    }

    public final Animation createCustomAnimation(float f, float f2, float f3, float f4) {
        // Passes the four floats and two fixed flags to Rotate3dAnimation and runs it for 200 ms.
        Animation rotate3dAnimation = new Rotate3dAnimation(f, f2, f3, f4, false, true);
        rotate3dAnimation.setDuration(200);
        rotate3dAnimation.setInterpolator(this.accelDecelInterpolator);
        return rotate3dAnimation;
    }
}
